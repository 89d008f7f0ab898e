/*
 * Turns each FileCategory into what the Home screen needs to draw and open a breakdown row: a
 * chart colour, a string resource id, an icon and a browse key. The four mappers are independent
 * and can be called in any order. Each is an exhaustive `when` with no `else` branch, so adding a
 * FileCategory entry stops compilation until every mapper gives it a value. The two constants at
 * the end give the colour and icon for the system row, which has no category.
 */
package com.ralmelin.spacelens.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.InsertDriveFile
import androidx.compose.material.icons.outlined.Android
import androidx.compose.material.icons.outlined.Archive
import androidx.compose.material.icons.outlined.AudioFile
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.PhoneAndroid
import androidx.compose.material.icons.outlined.VideoFile
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.ralmelin.spacelens.R
import com.ralmelin.spacelens.domain.model.FileCategory
import com.ralmelin.spacelens.ui.theme.chartAmber
import com.ralmelin.spacelens.ui.theme.chartBlue
import com.ralmelin.spacelens.ui.theme.chartCoral
import com.ralmelin.spacelens.ui.theme.chartGreen
import com.ralmelin.spacelens.ui.theme.chartGrey
import com.ralmelin.spacelens.ui.theme.chartPurple
import com.ralmelin.spacelens.ui.theme.chartTeal

/**
 * Maps a file category to its chart colour. Kept in the UI layer (not the domain model) so the
 * domain stays Compose-free.
 */
@Suppress("CyclomaticComplexMethod") // a flat when over the closed FileCategory set — branch count is the enum size, not nesting
internal fun categoryColor(category: FileCategory): Color = when (category) {
    FileCategory.IMAGES -> chartTeal
    FileCategory.VIDEOS -> chartCoral
    FileCategory.AUDIO -> chartPurple
    FileCategory.DOCUMENTS -> chartAmber
    FileCategory.APKS -> chartGreen
    FileCategory.ARCHIVES -> chartBlue
    FileCategory.OTHER -> chartGrey
}

/**
 * Returns a string resource id, not text; the caller resolves it, which matches the Int label in
 * CategoryRowData.
 */
internal fun categoryLabel(category: FileCategory): Int = when (category) {
    FileCategory.IMAGES -> R.string.category_images
    FileCategory.VIDEOS -> R.string.category_videos
    FileCategory.AUDIO -> R.string.category_audio
    FileCategory.DOCUMENTS -> R.string.category_documents
    FileCategory.APKS -> R.string.category_apks
    FileCategory.ARCHIVES -> R.string.category_archives
    FileCategory.OTHER -> R.string.category_other
}

/**
 * OTHER uses the auto-mirrored icon, so it flips in right-to-left layouts while the other icons
 * stay as drawn.
 */
internal fun categoryIcon(category: FileCategory): ImageVector = when (category) {
    FileCategory.IMAGES -> Icons.Outlined.Image
    FileCategory.VIDEOS -> Icons.Outlined.VideoFile
    FileCategory.AUDIO -> Icons.Outlined.AudioFile
    FileCategory.DOCUMENTS -> Icons.Outlined.Description
    FileCategory.APKS -> Icons.Outlined.Android
    FileCategory.ARCHIVES -> Icons.Outlined.Archive
    FileCategory.OTHER -> Icons.AutoMirrored.Outlined.InsertDriveFile
}

/**
 * Each key is the category's enum name in lowercase, for example IMAGES gives "images". Changing a
 * key changes the string that callers receive for that category.
 */
internal fun categoryBrowseKey(category: FileCategory): String = when (category) {
    FileCategory.IMAGES -> "images"
    FileCategory.VIDEOS -> "videos"
    FileCategory.AUDIO -> "audio"
    FileCategory.DOCUMENTS -> "documents"
    FileCategory.APKS -> "apks"
    FileCategory.ARCHIVES -> "archives"
    FileCategory.OTHER -> "other"
}

/** Grey at 60% alpha used for the derived system row. */
internal val SystemRowColor: Color = chartGrey.copy(alpha = 0.6f)

/** Icon for the derived system row. */
internal val SystemRowIcon: ImageVector = Icons.Outlined.PhoneAndroid
