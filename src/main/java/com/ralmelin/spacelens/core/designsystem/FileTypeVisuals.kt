/*
 * Turns a file extension into a FileTypeVisual for display. A single when expression sorts
 * extensions into groups: images, video, audio, several document kinds, archives, code, app
 * packages and fonts. Each group is paired with an outlined icon and either a theme chart colour
 * or a fixed colour. Any extension that is not listed yields a FileTypeVisual with a null icon, a
 * grey colour and a badge, so the caller renders text instead of an icon. The function keeps no
 * state, and its result depends only on the extension passed in.
 */
package com.ralmelin.spacelens.core.designsystem

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Article
import androidx.compose.material.icons.outlined.Android
import androidx.compose.material.icons.outlined.Code
import androidx.compose.material.icons.outlined.FolderZip
import androidx.compose.material.icons.outlined.FontDownload
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.Movie
import androidx.compose.material.icons.outlined.MusicNote
import androidx.compose.material.icons.outlined.PictureAsPdf
import androidx.compose.material.icons.outlined.Slideshow
import androidx.compose.material.icons.outlined.TableChart
import androidx.compose.ui.graphics.Color
import com.ralmelin.spacelens.ui.theme.chartAmber
import com.ralmelin.spacelens.ui.theme.chartBlue
import com.ralmelin.spacelens.ui.theme.chartCoral
import com.ralmelin.spacelens.ui.theme.chartGreen
import com.ralmelin.spacelens.ui.theme.chartGrey
import com.ralmelin.spacelens.ui.theme.chartPurple
import com.ralmelin.spacelens.ui.theme.chartTeal

/**
 * Maps a file extension to a vector icon + category colour; unknown extensions get a text badge.
 */
fun fileTypeVisual(extension: String): FileTypeVisual {
    // lowercase() in Kotlin ignores the device locale, so "JPG" and "Jpg" both match "jpg". The
    // keys carry no leading dot, so a value such as ".jpg" matches nothing and ends up with the
    // badge ".JPG". The badge takes the first four characters of the original text before
    // uppercasing, so "torrent" becomes "TORR", and an empty extension shows "?". Some colours are
    // shared across groups: audio and code both use chartPurple, and plain text and fonts both use
    // chartBlue. This means colour alone does not identify a category.
    return when (extension.lowercase()) {
        // Images
        "jpg", "jpeg", "png", "gif", "webp", "bmp", "heic", "heif", "svg" ->
            FileTypeVisual(Icons.Outlined.Image, chartTeal)
        // Video
        "mp4", "mkv", "avi", "mov", "wmv", "flv", "webm", "m4v", "3gp", "mpg", "mpeg", "ts" ->
            FileTypeVisual(Icons.Outlined.Movie, chartCoral)
        // Audio
        "mp3", "wav", "ogg", "oga", "flac", "aac", "m4a", "opus", "wma", "amr", "mid" ->
            FileTypeVisual(Icons.Outlined.MusicNote, chartPurple)
        // Documents
        "pdf" -> FileTypeVisual(Icons.Outlined.PictureAsPdf, Color(0xFFE5544D))
        "doc", "docx", "odt", "rtf" ->
            FileTypeVisual(Icons.AutoMirrored.Outlined.Article, Color(0xFF4A7DFF))
        "xls", "xlsx", "ods", "csv" ->
            FileTypeVisual(Icons.Outlined.TableChart, Color(0xFF3EBB6A))
        "ppt", "pptx", "odp" ->
            FileTypeVisual(Icons.Outlined.Slideshow, Color(0xFFFF8A3C))
        "txt", "md", "log", "srt", "vtt", "nfo" ->
            FileTypeVisual(Icons.AutoMirrored.Outlined.Article, chartBlue)
        // Archives
        "zip", "rar", "7z", "tar", "gz", "bz2", "xz", "zst" ->
            FileTypeVisual(Icons.Outlined.FolderZip, chartAmber)
        // Code
        "kt", "java", "xml", "json", "yml", "yaml", "html", "htm", "css", "js", "py", "sh" ->
            FileTypeVisual(Icons.Outlined.Code, chartPurple)
        // Packages / fonts
        "apk", "xapk", "apks", "aab" ->
            FileTypeVisual(Icons.Outlined.Android, chartGreen)
        "ttf", "otf", "woff", "woff2" ->
            FileTypeVisual(Icons.Outlined.FontDownload, chartBlue)
        else -> FileTypeVisual(
            icon = null,
            color = chartGrey,
            badge = extension.take(4).uppercase().ifEmpty { "?" },
        )
    }
}
