/*
 * Draws a fixed-size rounded tile for a file, choosing by category between a Coil-loaded media
 * preview, an icon read from an APK archive, or a colored type badge from fileTypeVisual.
 * FileThumb builds the size, clip and background modifier once and hands it to each branch, so
 * every variant fills the same tile. A media preview that fails to load switches to a tinted icon
 * for as long as the file id stays the same, and the APK branch shows a badge until its icon has
 * been read off the main thread.
 */
package com.ralmelin.spacelens.core.designsystem

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.Movie
import androidx.compose.material.icons.outlined.MusicNote
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import coil3.compose.SubcomposeAsyncImage
import com.ralmelin.spacelens.data.thumbs.MediaKind
import com.ralmelin.spacelens.data.thumbs.MediaThumb
import com.ralmelin.spacelens.domain.model.FileCategory
import com.ralmelin.spacelens.domain.model.FileItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * File thumbnail cell with a uniform size, clip and background: previews for images, videos and
 * audio (Coil via [SubcomposeAsyncImage]), the app icon for APKs, and a type-coded badge for
 * everything else.
 */
@Composable
fun FileThumb(file: FileItem, modifier: Modifier = Modifier, size: Dp = 48.dp) {
    val shape = RoundedCornerShape(10.dp)
    // Size comes before clip and background, so the surface color is painted only inside the
    // rounded shape.
    val tile = modifier
        .size(size)
        .clip(shape)
        .background(MaterialTheme.colorScheme.surfaceVariant)
    when (file.category) {
        FileCategory.IMAGES -> MediaThumbImage(
            file, MediaKind.IMAGE, Icons.Outlined.Image, tile,
        )
        // The tile goes on the outer Box and the preview only fills it, so the play overlay draws
        // on top; at the default 48.dp the dimmed circle is about 21.8.dp and the arrow 16.dp.
        FileCategory.VIDEOS -> Box(tile, contentAlignment = Alignment.TopStart) {
            MediaThumbImage(file, MediaKind.VIDEO, Icons.Outlined.Movie, Modifier.fillMaxSize())
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(size / 2.2f)
                    .background(Color.Black.copy(alpha = 0.45f), CircleShape),
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Filled.PlayArrow, contentDescription = null, modifier = Modifier.size(size / 3f), tint = Color.White) }
        }
        FileCategory.AUDIO -> MediaThumbImage(file, MediaKind.AUDIO, Icons.Outlined.MusicNote, tile)
        FileCategory.APKS -> ApkThumb(file, tile, size)
        else -> TypeBadge(file.extension, tile, size)
    }
}

/** A media preview that falls back to a tinted icon if it fails to load. */
@Composable
private fun MediaThumbImage(
    file: FileItem, kind: MediaKind, fallbackIcon: ImageVector, modifier: Modifier,
) {
    // Keyed on file.id so a composable reused for another file starts without the previous file's
    // failure flag.
    var failed by remember(file.id) { mutableStateOf(false) }
    if (failed) {
        // Only the color from fileTypeVisual is used here; the icon shown is the media-specific
        // fallbackIcon.
        val v = fileTypeVisual(file.extension)
        Box(modifier, contentAlignment = Alignment.Center) { Icon(fallbackIcon, contentDescription = null, tint = v.color) }
    } else {
        // The loading slot is an empty Box, so the tile background shows while loading; onError
        // sets failed, which recomposes into the fallback branch.
        SubcomposeAsyncImage(
            model = MediaThumb(file.uri, file.id, kind, file.path),
            contentDescription = file.displayName,
            modifier = modifier,
            loading = { Box(Modifier.fillMaxSize()) },
            contentScale = ContentScale.Crop,
            onError = { failed = true },
        )
    }
}

/** The real app icon for an APK (no install needed), falling back to a type badge if it can't be read. */
@Composable
private fun ApkThumb(file: FileItem, modifier: Modifier, size: Dp) {
    val context = LocalContext.current
    // Keyed on the file path.
    val path = file.path
    // Restarts whenever the path changes; the value stays null until the load finishes, so the
    // badge shows meanwhile.
    val icon by produceState<ImageBitmap?>(initialValue = null, key1 = path) {
        value = withContext(Dispatchers.IO) {
            runCatching {
                val pm = context.packageManager
                // Parses the archive without installing it; if it cannot be parsed the result is
                // null and the badge is kept.
                val info = pm.getPackageArchiveInfo(path, 0)?.applicationInfo ?: return@runCatching null
                // Pointing both source directories at the archive lets loadIcon resolve the icon
                // resources from the file itself.
                info.sourceDir = path
                info.publicSourceDir = path
                // Rasterized at 128 by 128 whatever the tile size; any exception from parsing or
                // loading is caught by runCatching and becomes null.
                info.loadIcon(pm).toBitmap(128, 128).asImageBitmap()
            }.getOrNull()
        }
    }
    val bmp = icon
    if (bmp != null) {
        Box(modifier, contentAlignment = Alignment.Center) {
            Image(bitmap = bmp, contentDescription = file.displayName, modifier = Modifier.fillMaxSize().padding(size / 8))
        }
    } else {
        // Passes "apk" rather than file.extension, so the fallback always uses the APK visual.
        TypeBadge("apk", modifier, size)
    }
}

/**
 * Tints the tile with the type color at 16% alpha, then shows that type's icon at half the tile
 * size, or its badge text when there is no icon; a null badge shows empty text.
 */
@Composable
private fun TypeBadge(extension: String, modifier: Modifier, size: Dp) {
    val v = fileTypeVisual(extension)
    Box(modifier.background(v.color.copy(alpha = 0.16f)), contentAlignment = Alignment.Center) {
        val icon = v.icon
        if (icon != null) Icon(icon, contentDescription = null, modifier = Modifier.size(size / 2), tint = v.color)
        else Text(v.badge.orEmpty(), style = MaterialTheme.typography.labelSmall, color = v.color, fontWeight = FontWeight.Bold)
    }
}
