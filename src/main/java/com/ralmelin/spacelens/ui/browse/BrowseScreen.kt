/*
 * Builds a Compose browse screen as a two-column lazy grid, fed by the UI state flow of
 * HomeViewModel. BrowseScreen takes a snapshot only when that state is Ready and passes it to the
 * storage card and the category tiles, which show no figures while it is null. Tiles come from the
 * fixed categoryTiles list, and categorySize turns each tile key into a byte count from the
 * snapshot. Taps go out through the onOpenCategory and onOpenFolder callbacks, while the SD-card
 * card opens system settings itself from a long-press menu.
 */
package com.ralmelin.spacelens.ui.browse

import android.content.Context
import android.content.Intent
import android.os.Environment
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.InsertDriveFile
import androidx.compose.material.icons.outlined.Android
import androidx.compose.material.icons.outlined.Archive
import androidx.compose.material.icons.outlined.AudioFile
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.PhoneAndroid
import androidx.compose.material.icons.outlined.SdCard
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.VideoFile
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.ralmelin.spacelens.R
import com.ralmelin.spacelens.core.util.Formatters
import com.ralmelin.spacelens.domain.model.FileCategory
import com.ralmelin.spacelens.domain.model.StorageSnapshot
import com.ralmelin.spacelens.ui.home.HomeUiState
import com.ralmelin.spacelens.ui.home.HomeViewModel
import com.ralmelin.spacelens.ui.theme.chartAmber
import com.ralmelin.spacelens.ui.theme.chartBlue
import com.ralmelin.spacelens.ui.theme.chartCoral
import com.ralmelin.spacelens.ui.theme.chartGreen
import com.ralmelin.spacelens.ui.theme.chartGrey
import com.ralmelin.spacelens.ui.theme.chartPurple
import com.ralmelin.spacelens.ui.theme.chartTeal

/**
 * The Browse screen. A two-column grid of category tiles, with the internal-storage card and, when one is
 * mounted, the SD-card card as full-width items above them. The storage figures come from the scan held by
 * HomeViewModel.
 */
@Composable
fun BrowseScreen(
    onOpenCategory: (categoryKey: String) -> Unit = {},
    onOpenFolder: (path: String) -> Unit = {},
    modifier: Modifier = Modifier,
    viewModel: HomeViewModel = hiltViewModel(),
) {
    // collectAsState recomposes the screen each time the view model emits a new state.
    val uiState by viewModel.uiState.collectAsState()
    // Any state other than Ready yields a null snapshot, so the grid still renders at once, just
    // without sizes or the SD-card card.
    val snapshot = (uiState as? HomeUiState.Ready)?.scan?.snapshot

    // With Fixed(2) columns, every header and storage card spans both columns through
    // GridItemSpan(2), so only the category tiles sit side by side.
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item(span = { GridItemSpan(2) }) { SectionHeader(stringResource(R.string.browse_all_files)) }
        item(span = { GridItemSpan(2) }) { SectionHeader(stringResource(R.string.browse_storage_section)) }

        // Internal storage — opens the storage root as a folder.
        item(span = { GridItemSpan(2) }) {
            // The card is clickable even with a null snapshot, because the path it opens does not
            // depend on the scan.
            InternalStorageCard(snapshot = snapshot) {
                // Passes the absolute path of the primary external storage root, the same on every
                // click.
                onOpenFolder(Environment.getExternalStorageDirectory().absolutePath)
            }
        }

        // SD card — only shown when one is mounted.
        if (snapshot?.device?.hasSdCard == true) {
            // Comparing with true treats a null snapshot the same as no SD card. Because snapshot
            // is a local val, the check also lets it be used here without further null handling.
            item(span = { GridItemSpan(2) }) {
                SdCardRow(free = snapshot.device.sdFreeBytes, total = snapshot.device.sdTotalBytes)
            }
        }

        item(span = { GridItemSpan(2) }) { SectionHeader(stringResource(R.string.browse_categories)) }

        // Tiles are addressed by index into categoryTiles and each fills one column, so the ten
        // tiles make five rows.
        items(categoryTiles.size) { index ->
            val tile = categoryTiles[index]
            // The subtitle is null when there is no snapshot or when categorySize has no figure
            // for the key. For example, "recent" and "favorites" always get null.
            val size = snapshot?.let { snap ->
                categorySize(snap, tile.key)?.let { Formatters.formatBytes(it) }
            }
            // Reports the tile's key string, the same key categorySize matches on.
            CategoryTile(tile = tile, subtitle = size) { onOpenCategory(tile.key) }
        }

        item(span = { GridItemSpan(2) }) { SectionHeader(stringResource(R.string.browse_recent_favorites)) }
    }
}

/**
 * One category tile. key is what the click callback reports and what categorySize matches;
 * labelRes must be a string resource; color tints both the icon and its faded badge background.
 */
internal data class BrowseTile(
    val key: String,
    @StringRes val labelRes: Int,
    val icon: ImageVector,
    val color: Color,
)

/**
 * List order is grid order, filled left to right, row by row. A size appears under a tile only if
 * its key has a case in categorySize, so "recent" and "favorites" never show one. Some colors
 * repeat, for example chartBlue for downloads and archives.
 */
internal val categoryTiles = listOf(
    BrowseTile("images", R.string.category_images, Icons.Outlined.Image, chartTeal),
    BrowseTile("videos", R.string.category_videos, Icons.Outlined.VideoFile, chartCoral),
    BrowseTile("audio", R.string.category_audio, Icons.Outlined.AudioFile, chartPurple),
    BrowseTile("documents", R.string.category_documents, Icons.Outlined.Description, chartAmber),
    BrowseTile("downloads", R.string.category_downloads, Icons.Outlined.Download, chartBlue),
    BrowseTile("apks", R.string.category_apks, Icons.Outlined.Android, chartGreen),
    BrowseTile("archives", R.string.category_archives, Icons.Outlined.Archive, chartBlue),
    BrowseTile("other", R.string.category_other, Icons.AutoMirrored.Outlined.InsertDriveFile, chartGrey),
    BrowseTile("recent", R.string.browse_recent, Icons.Outlined.History, chartPurple),
    BrowseTile("favorites", R.string.browse_favorites, Icons.Outlined.Favorite, chartCoral),
)

/**
 * The top padding adds space above each header on top of the grid's 10 dp row spacing.
 */
@Composable
internal fun SectionHeader(text: String) = Text(
    text = text,
    style = MaterialTheme.typography.titleMedium,
    fontWeight = FontWeight.SemiBold,
    modifier = Modifier.padding(top = 6.dp),
)

/**
 * Returns null for any key without a case. For the file-type keys it also returns null when
 * categoryBytes has no entry for that category. "downloads" reads a separate snapshot field rather
 * than the map. For example, "apks" returns categoryBytes[FileCategory.APKS].
 */
private fun categorySize(snapshot: StorageSnapshot, key: String): Long? = when (key) {
    "images" -> snapshot.categoryBytes[FileCategory.IMAGES]
    "videos" -> snapshot.categoryBytes[FileCategory.VIDEOS]
    "audio" -> snapshot.categoryBytes[FileCategory.AUDIO]
    "documents" -> snapshot.categoryBytes[FileCategory.DOCUMENTS]
    "archives" -> snapshot.categoryBytes[FileCategory.ARCHIVES]
    "apks" -> snapshot.categoryBytes[FileCategory.APKS]
    "other" -> snapshot.categoryBytes[FileCategory.OTHER]
    "downloads" -> snapshot.downloadsBytes
    else -> null
}

@Composable
private fun CategoryTile(tile: BrowseTile, subtitle: String?, onClick: () -> Unit) {
    // The click modifier sits on the card itself, so the whole tile, badge included, is the touch
    // target.
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerHigh),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            // A 42 dp badge fills with the tile color at 16% alpha behind the same color at full
            // strength on the icon.
            Box(
                modifier = Modifier.size(42.dp).background(tile.color.copy(alpha = 0.16f), RoundedCornerShape(12.dp)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(tile.icon, contentDescription = null, tint = tile.color, modifier = Modifier.size(22.dp))
            }
            Spacer(Modifier.height(10.dp))
            // One line with an ellipsis keeps a long label from making this tile taller than its
            // neighbour.
            Text(
                stringResource(tile.labelRes),
                style = MaterialTheme.typography.titleSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // A blank placeholder keeps the second line when there is no size to show.
            Text(
                text = subtitle ?: " ",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

@Composable
private fun InternalStorageCard(snapshot: StorageSnapshot?, onClick: () -> Unit) {
    // Whether or not a snapshot exists, the whole card triggers onClick.
    Card(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier.size(44.dp).background(
                    MaterialTheme.colorScheme.primary.copy(alpha = 0.14f), RoundedCornerShape(12.dp),
                ),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Outlined.PhoneAndroid, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            }
            Spacer(Modifier.width(16.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(stringResource(R.string.browse_internal_storage), style = MaterialTheme.typography.titleSmall)
                // Without a snapshot only the title shows; the bar and the usage text appear once
                // a Ready state arrives.
                if (snapshot != null) {
                    Spacer(Modifier.height(6.dp))
                    // progress is given as a lambda over usedFraction, which the indicator draws
                    // as a fill from 0 to 1.
                    LinearProgressIndicator(
                        progress = { snapshot.device.usedFraction }, modifier = Modifier.fillMaxWidth(),
                    )
                    Spacer(Modifier.height(4.dp))
                    // home_used_of is formatted with the used size first and the total second,
                    // both through Formatters.formatBytes.
                    Text(
                        stringResource(
                            R.string.home_used_of, Formatters.formatBytes(snapshot.device.usedBytes),
                            Formatters.formatBytes(snapshot.device.totalBytes),
                        ),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}

/**
 * SD-card volume card. A long-press opens a menu whose entries show a note and then open the system storage
 * settings, falling back to the general settings screen.
 */
@Composable
private fun SdCardRow(free: Long, total: Long) {
    // Context and the note text are read here in composition, because the click callbacks below
    // run outside composition and cannot call LocalContext or stringResource.
    val context = LocalContext.current
    val manageNote = stringResource(R.string.sd_manage_note)
    // remember keeps the menu's open state across recompositions of this card.
    var menuOpen by remember { mutableStateOf(false) }

    fun openStorageSettings(context: Context, manageNote: String) {
        // The toast is shown before any launch, so the note appears whichever settings screen
        // opens, or if neither does.
        Toast.makeText(context, manageNote, Toast.LENGTH_LONG).show()
        // If starting the storage-settings activity throws, the general settings screen is tried
        // next. A failure there is also caught, which leaves only the toast.
        runCatching {
            context.startActivity(Intent(android.provider.Settings.ACTION_INTERNAL_STORAGE_SETTINGS))
        }.onFailure {
            runCatching { context.startActivity(Intent(android.provider.Settings.ACTION_SETTINGS)) }
        }
    }

    // The Box lets the dropdown menu anchor to the card's area rather than to the grid.
    Box(contentAlignment = Alignment.TopStart) {
        // onClick is a no-op, so a plain tap does nothing; only a long press sets menuOpen and
        // shows the menu.
        Card(
            modifier = Modifier.fillMaxWidth().combinedClickable(
                onClick = {},
                onLongClick = { menuOpen = true },
            ),
        ) {
            Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier.size(44.dp).background(chartGreen.copy(alpha = 0.16f), CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Outlined.SdCard, contentDescription = null, tint = chartGreen)
                }
                Spacer(Modifier.width(16.dp))
                // home_sd_card is formatted with free space first and total second.
                Text(
                    stringResource(R.string.home_sd_card, Formatters.formatBytes(free), Formatters.formatBytes(total)),
                    style = MaterialTheme.typography.titleSmall,
                )
            }
        }
        // onDismissRequest clears menuOpen, so the menu can be closed without picking an item.
        DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
            // Closes the menu before launching, so it is not still open when the user returns from
            // settings.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.sd_menu_manage)) },
                leadingIcon = { Icon(Icons.Outlined.SdCard, contentDescription = null) },
                onClick = {
                    menuOpen = false
                    openStorageSettings(context, manageNote)
                },
            )
            // This item runs exactly the same steps as the one above: it closes the menu and calls
            // openStorageSettings with the same note.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.sd_menu_forget)) },
                leadingIcon = { Icon(Icons.Outlined.Settings, contentDescription = null) },
                onClick = {
                    menuOpen = false
                    openStorageSettings(context, manageNote)
                },
            )
        }
    }
}
