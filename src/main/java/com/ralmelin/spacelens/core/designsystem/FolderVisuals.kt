/*
 * Picks a FolderVisual for a folder from its name alone. The whole lowercased name is compared
 * against a fixed set of common storage folder names. A match gives a rounded category icon and a
 * chart colour, and any other name gets the plain folder icon in DefaultFolderColor. It draws on
 * the same chart colours as fileTypeVisual, so a Movies folder and an mp4 file both show in
 * chartCoral.
 */
package com.ralmelin.spacelens.core.designsystem

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Android
import androidx.compose.material.icons.rounded.Book
import androidx.compose.material.icons.rounded.Chat
import androidx.compose.material.icons.rounded.CloudDownload
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material.icons.rounded.Folder
import androidx.compose.material.icons.rounded.Image
import androidx.compose.material.icons.rounded.Movie
import androidx.compose.material.icons.rounded.MusicNote
import androidx.compose.material.icons.rounded.PhotoCamera
import androidx.compose.ui.graphics.Color
import com.ralmelin.spacelens.ui.theme.chartAmber
import com.ralmelin.spacelens.ui.theme.chartBlue
import com.ralmelin.spacelens.ui.theme.chartCoral
import com.ralmelin.spacelens.ui.theme.chartGreen
import com.ralmelin.spacelens.ui.theme.chartPurple
import com.ralmelin.spacelens.ui.theme.chartTeal

/**
 * The whole name must match, not a prefix or substring. "Camera" matches, but "Camera Roll" or "My
 * Downloads" fall to the default. Only case is normalised, so a name with surrounding spaces also
 * misses.
 */
fun folderVisual(name: String): FolderVisual = when (name.lowercase()) {
    "download", "downloads" -> FolderVisual(Icons.Rounded.CloudDownload, chartBlue)
    "document", "documents" -> FolderVisual(Icons.Rounded.Description, chartAmber)
    "audiobooks", "books" -> FolderVisual(Icons.Rounded.Book, chartAmber)
    "android", "obb", "data" -> FolderVisual(Icons.Rounded.Android, chartGreen)
    "movies", "video", "videos" -> FolderVisual(Icons.Rounded.Movie, chartCoral)
    "images", "pictures", "screenshots" -> FolderVisual(Icons.Rounded.Image, chartTeal)
    "whatsapp images", "whatsapp video", "whatsapp", "telegram" ->
        FolderVisual(Icons.Rounded.Chat, chartGreen)
    "dcim", "camera" -> FolderVisual(Icons.Rounded.PhotoCamera, chartCoral)
    "music", "audio", "ringtones", "notifications", "alarms" ->
        FolderVisual(Icons.Rounded.MusicNote, chartPurple)
    else -> FolderVisual(Icons.Rounded.Folder, DefaultFolderColor)
}

/**
 * Fallback tint for any folder name not listed above. It is a fixed colour rather than one of the
 * theme's chart colours.
 */
val DefaultFolderColor = Color(0xFFF2B23E)
