#!/usr/bin/env bash
# aapt-link.sh MANIFEST APP_RES_DIR OUT_DIR ANDROID_ALL_JAR AAR_DIR...
#
# Links the app's resources together with the res/ of every unpacked AAR under AAR_DIR/*/ using
# Debian's aapt (v1) against Debian's framework-res.apk (API 29), producing:
#   OUT_DIR/resources.ap_  the compiled resources (for Robolectric's android_resource_apk)
#   OUT_DIR/r-src/         R.java for the app package and, via --extra-packages, for every
#                          library package whose AAR has a non-empty R.txt: all from this one
#                          merged table, so library code and resources agree on ids
#   OUT_DIR/R.txt          the symbol table
# The app's res/values/public.xml pins app ids (type and entry ids; aapt fills gaps with
# library resources). DROP_APP_R=1 deletes the app's generated R.java (when R.java is committed).
# Two aapt-v1 gaps are bridged:
#  * aapt2-era syntax in library values (<id name=".."/>) is rewritten in a copy of their res/;
#  * framework attributes newer than API 29 that library resources use (android:lStar,
#    android:windowSplashScreen*) are declared, with their real ids read from android-all's
#    android.R$attr, in a tiny extra "android" package passed as a second -I.
set -euo pipefail
manifest=$1; appres=$2; out=$3; android_all=$4; shift 4
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
JAVAP="${JAVA_HOME:+$JAVA_HOME/bin/}javap"
command -v "$AAPT" >/dev/null || { echo "aapt-link: '$AAPT' not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "aapt-link: $FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }
rm -rf "$out/r-src" "$out/res-fixed" "$out/android-extra" "$out/manifest"
mkdir -p "$out/r-src" "$out/manifest"
cp "$manifest" "$out/manifest/AndroidManifest.xml"    # aapt v1 wants exactly this file name
# STUB_ENTRIES: a file of <application> entries (the test-only stand-ins) spliced into the copy that
# Robolectric reads; the app's own manifest never names them
if [ -n "${STUB_ENTRIES:-}" ]; then
  awk -v f="$STUB_ENTRIES" '/<\/application>/ { while ((getline l < f) > 0) print l } { print }' \
    "$manifest" > "$out/manifest/AndroidManifest.xml"
fi

resargs=(-S "$appres"); pkgs=(); libres=()
for aardir in "$@"; do
  for lib in "$aardir"/*/; do
    lib=${lib%/}
    [ -f "$lib/AndroidManifest.xml" ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)
    if [ -d "$lib/res" ] && [ -n "$(ls -A "$lib/res")" ]; then
      fixed="$out/res-fixed/$(basename "$lib")"; mkdir -p "$fixed"; cp -r "$lib/res/." "$fixed/"
      find "$fixed" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item name="\1" type="id"/>#g' {} +
      resargs+=(-S "$fixed"); libres+=("$fixed")
    fi
    if [ -s "$lib/R.txt" ] && [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
  done
done

# framework attributes used by the manifest or library resources but unknown to the API-29 framework-res.apk
"$AAPT" dump resources "$FRAMEWORK" 2>/dev/null | grep -oE 'android:attr/[A-Za-z0-9_]+:' \
  | sed -e 's#android:attr/##' -e 's/:$//' | sort -u > "$out/framework-attrs.txt"
missing=$(grep -rhoE '(name="android:[A-Za-z0-9_]+"|android:[A-Za-z0-9_]+=|\?android:(attr/)?[A-Za-z0-9_]+)' "$manifest" "${libres[@]}" \
  | sed -E -e 's/^name="android://' -e 's/^\?android:(attr\/)?//' -e 's/^android://' -e 's/[="]//g' \
  | sort -u | comm -23 - "$out/framework-attrs.txt")
includes=(-I "$FRAMEWORK")
if [ -n "$missing" ]; then
  [ -f "$android_all" ] || { echo "aapt-link: need $android_all for the ids of: $missing" >&2; exit 1; }
  x="$out/android-extra"; mkdir -p "$x/res/values"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$x/AndroidManifest.xml"
  consts=$("$JAVAP" -constants -cp "$android_all" 'android.R$attr')
  { echo '<resources>'; for a in $missing; do echo "  <attr name=\"$a\"/>"; done; echo '</resources>'; } > "$x/res/values/attrs.xml"
  { echo '<resources>'
    for a in $missing; do
      id=$(echo "$consts" | sed -n "s/.* int $a = \([0-9]*\);/\1/p")
      [ -n "$id" ] || { echo "aapt-link: android:attr/$a not in android.R\$attr of $android_all" >&2; exit 1; }
      printf '  <public type="attr" name="%s" id="0x%08x"/>\n' "$a" "$id"
    done; echo '</resources>'; } > "$x/res/values/public.xml"
  "$AAPT" package -f -x -M "$x/AndroidManifest.xml" -S "$x/res" -F "$out/android-extra.apk"
  includes+=(-I "$out/android-extra.apk")
  echo "aapt-link: framework attributes newer than framework-res.apk, added from android-all: $(echo $missing)"
fi

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
# aapt's ResTable warns about the extra package's entry ids beyond API 29's: filter that noise
set +e
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors --non-constant-id \
  -M "$out/manifest/AndroidManifest.xml" "${resargs[@]}" "${includes[@]}" \
  --extra-packages "$extra" -J "$out/r-src" -F "$out/resources.ap_" --output-text-symbols "$out" \
  > "$out/aapt.log" 2>&1
rc=$?
set -e
grep -v -E '^$|ResourceType W .*(beyond type entryCount|entry count inconsistent|larger than entry count)|^warning: Package not found for resource #0101' "$out/aapt.log" || true
[ $rc -eq 0 ] || { echo "aapt-link: aapt failed ($rc), full log: $out/aapt.log" >&2; exit $rc; }
# DROP_APP_R=1: keep only the library R classes (the app's R.java is committed, its ids pinned by public.xml)
if [ "${DROP_APP_R:-0}" = 1 ]; then
  apppkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/manifest/AndroidManifest.xml" | head -1)
  rm -f "$out/r-src/${apppkg//.//}/R.java"
fi
echo "aapt-link: $(( ${#resargs[@]} / 2 )) res dirs linked; R.java for the app and $(echo "$extra" | tr ':' '\n' | grep -c .) library packages"
