/*
 * Draws the Clean tab from a single UI state collected from the injected view model. A hero card
 * sums up the reviewable bytes. Below it are four rule-based category cards, a duplicates card
 * driven by the duplicate pass and a static trash card. Every card goes through one shared
 * CleanCard, which takes a style, an optional subtitle and a CardBadge that picks what is drawn at
 * the card's end. Navigation leaves only through the three callbacks passed in, so the screen
 * holds no state of its own.
 */
package com.ralmelin.spacelens.ui.clean

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.outlined.Android
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.Screenshot
import androidx.compose.material.icons.outlined.Storage
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.ralmelin.spacelens.R
import com.ralmelin.spacelens.core.designsystem.IconTile
import com.ralmelin.spacelens.core.util.Formatters
import com.ralmelin.spacelens.data.repository.DuplicatesState
import com.ralmelin.spacelens.ui.review.ReviewType
import com.ralmelin.spacelens.ui.theme.chartBlue
import com.ralmelin.spacelens.ui.theme.chartCoral
import com.ralmelin.spacelens.ui.theme.chartGreen
import com.ralmelin.spacelens.ui.theme.chartGrey
import com.ralmelin.spacelens.ui.theme.chartPurple
import com.ralmelin.spacelens.ui.theme.chartTeal

/**
 * The Clean tab: the potential savings, then one card per cleanup category. The four rule-based
 * categories open the shared review list with their [ReviewType.route]; duplicates and the trash
 * open their own screens.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CleanScreen(
    onOpenReview: (type: String) -> Unit,
    onOpenDuplicates: () -> Unit,
    onOpenTrash: () -> Unit,
    viewModel: CleanViewModel = hiltViewModel(),
) {
    // collectAsState turns the view model's flow into Compose state, so each new value recomposes
    // the list and the badges move from spinner to figures with no extra trigger.
    val state by viewModel.uiState.collectAsState()
    Scaffold(topBar = { TopAppBar(title = { Text(stringResource(R.string.clean_title)) }) }) { inner ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(inner),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The hero reads only the loading flag and reviewableBytes, so it can settle
            // independently of the per-category cards below.
            item { HeroCard(state) }
            item {
                Text(
                    stringResource(R.string.clean_categories_title),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(top = 6.dp),
                )
            }
            // Card order follows ReviewType, so the list reads the same as the review titles.
            val sections = listOf(
                Triple(ReviewType.LARGE, state.largeFiles, CleanCardStyle(R.string.clean_large_files, Icons.Outlined.Storage, chartCoral)),
                Triple(ReviewType.SCREENSHOTS, state.screenshots, CleanCardStyle(R.string.clean_screenshots, Icons.Outlined.Screenshot, chartTeal)),
                Triple(ReviewType.DOWNLOADS, state.oldDownloads, CleanCardStyle(R.string.clean_old_downloads, Icons.Outlined.Download, chartBlue)),
                Triple(ReviewType.APKS, state.apks, CleanCardStyle(R.string.clean_apks, Icons.Outlined.Android, chartGreen)),
            )
            // Destructuring each Triple gives the route source, the counts and the look in one
            // pass. For example, a finished scan with count 12 and bytes 3_000_000 yields the
            // subtitle formatted with 12 and a Size(3_000_000) badge, while count 0 yields no
            // subtitle and the Empty badge.
            sections.forEach { (type, section, style) ->
                item {
                    // An empty section shows the empty badge but stays tappable, so its review
                    // list (and its other filters) can still be opened.
                    CleanCard(
                        style = style,
                        subtitle = if (state.loading || section.count == 0) null else stringResource(R.string.clean_card_subtitle, section.count),
                        badge = when {
                            // Loading is tested first, so a zero count while the scan is still
                            // running shows a spinner rather than a premature empty badge.
                            state.loading -> CardBadge.Loading
                            section.count == 0 -> CardBadge.Empty
                            else -> CardBadge.Size(section.bytes)
                        },
                        onClick = { onOpenReview(type.route) },
                    )
                }
            }
            item {
                // Until the duplicate pass reports Done (or while the scan itself loads) the card
                // shows the scanning text with a spinner in place of the size.
                val duplicates = state.duplicates as? DuplicatesState.Done
                // For example, Done with 3 groups and recoverableBytes 5_000_000 gives a subtitle
                // built from 3 and the formatted size plus a Size badge; Done with no groups gives
                // just the label and the Empty badge.
                CleanCard(
                    style = CleanCardStyle(R.string.clean_duplicates, Icons.Outlined.ContentCopy, chartPurple),
                    subtitle = when {
                        // The safe cast yields null for every state that is not Done, so this one
                        // null check covers all unfinished states, and later branches can read
                        // groups without a cast.
                        duplicates == null -> stringResource(R.string.clean_duplicates_scanning)
                        // No subtitle when nothing was found, so the card shows only its label
                        // beside the empty badge.
                        duplicates.groups.isEmpty() -> null
                        else -> stringResource(
                            R.string.duplicates_subtitle, duplicates.groups.size,
                            Formatters.formatBytes(duplicates.recoverableBytes),
                        )
                    },
                    badge = when {
                        duplicates == null -> CardBadge.Loading
                        duplicates.groups.isEmpty() -> CardBadge.Empty
                        else -> CardBadge.Size(duplicates.recoverableBytes)
                    },
                    onClick = onOpenDuplicates,
                )
            }
            // A null badge leaves the end of the card empty apart from the chevron.
            item {
                // The trash has no figures here; its screen queries MediaStore itself.
                CleanCard(
                    style = CleanCardStyle(R.string.trash_title, Icons.Outlined.DeleteOutline, chartGrey),
                    subtitle = stringResource(R.string.clean_trash_subtitle),
                    badge = null,
                    onClick = onOpenTrash,
                )
            }
            // The footer note is the last list item, so it scrolls with the cards rather than
            // staying pinned.
            item {
                Text(
                    stringResource(R.string.clean_footer_note),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(horizontal = 4.dp, vertical = 8.dp),
                )
            }
        }
    }
}

/** Label, icon and colour of one Clean card. */
private data class CleanCardStyle(val labelRes: Int, val icon: ImageVector, val color: Color)

/** What a card shows at its end: a spinner, the empty badge or a size. */
private sealed interface CardBadge {
    /**
     * Loading and Empty carry no data, so they are single objects compared by identity in
     * CleanCard's when.
     */
    data object Loading : CardBadge
    data object Empty : CardBadge
    /**
     * Holds raw bytes; formatting happens only when the badge is drawn.
     */
    data class Size(val bytes: Long) : CardBadge
}

/**
 * Summary card on the primary container colour; its three branches are exclusive, with loading
 * taking precedence over the byte total.
 */
@Composable
private fun HeroCard(state: CleanUiState) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer),
    ) {
        Column(Modifier.fillMaxWidth().padding(20.dp)) {
            Text(stringResource(R.string.clean_hero_title), style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(8.dp))
            // Loading shows a spinner; a finished scan with nothing to review shows the "none"
            // line instead of a zero size.
            when {
                // While loading, the spinner replaces both the total and the subtitle line.
                state.loading -> CircularProgressIndicator(Modifier.size(28.dp), strokeWidth = 3.dp)
                // Only an exact zero hits this branch; any positive total, however small, is shown
                // as a size.
                state.reviewableBytes == 0L -> Text(stringResource(R.string.clean_hero_none), style = MaterialTheme.typography.titleLarge)
                else -> {
                    // For example, 2_500_000_000 reviewable bytes are formatted by Formatters and
                    // placed into the potential-savings string, followed by the subtitle line.
                    Text(
                        stringResource(R.string.clean_potential, Formatters.formatBytes(state.reviewableBytes)),
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.Bold,
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(stringResource(R.string.clean_hero_subtitle), style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    }
}

@Composable
private fun CleanCard(style: CleanCardStyle, subtitle: String?, badge: CardBadge?, onClick: () -> Unit) {
    // The click modifier sits on the whole card, so taps anywhere on the row, including the badge,
    // open the target.
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(
            Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconTile(style.icon, style.color)
            Spacer(Modifier.width(14.dp))
            // weight(1f) gives the text column all remaining width, so the badge and chevron keep
            // their natural size at the end, and a long subtitle is cut to one ellipsized line.
            Column(Modifier.weight(1f)) {
                Text(stringResource(style.labelRes), style = MaterialTheme.typography.titleSmall)
                if (subtitle != null) {
                    Text(
                        subtitle,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // The when names every CardBadge subtype plus null, so a new badge kind must get a
            // branch here.
            when (badge) {
                CardBadge.Loading -> CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                // The empty badge is chartGreen text on a 14% alpha tint of the same colour,
                // clipped to rounded corners by the background shape.
                CardBadge.Empty -> Text(
                    stringResource(R.string.clean_empty_badge),
                    style = MaterialTheme.typography.labelMedium,
                    color = chartGreen,
                    modifier = Modifier
                        .background(chartGreen.copy(alpha = 0.14f), RoundedCornerShape(8.dp))
                        .padding(horizontal = 8.dp, vertical = 2.dp),
                )
                is CardBadge.Size -> Text(
                    Formatters.formatBytes(badge.bytes),
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                )
                // Null draws nothing, which leaves the chevron as the only end element.
                null -> Unit
            }
            Spacer(Modifier.width(4.dp))
            // The chevron is always drawn and has no content description, because the card's text
            // already labels the action.
            Icon(Icons.Filled.ChevronRight, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
