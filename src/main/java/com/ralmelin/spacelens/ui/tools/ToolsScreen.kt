/*
 * Builds the Tools tab and the pieces that the tool screens reuse. ToolsScreen walks the fixed
 * toolSections list and renders each section as a header item followed by one ToolCard per tool. A
 * tap passes the tool's route string to onOpenTool, so the caller does the navigating. ToolBadge
 * draws the same icon disc on the hub cards and in ToolHero. ToolTopBar, ToolHero and ResultCard
 * give each tool screen its top bar, its header and its finished-result card. Nothing here holds
 * state: every item comes from the list and from string resources at composition.
 */
package com.ralmelin.spacelens.ui.tools

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Apps
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Compress
import androidx.compose.material.icons.outlined.FolderZip
import androidx.compose.material.icons.outlined.PictureAsPdf
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ralmelin.spacelens.R
import com.ralmelin.spacelens.core.designsystem.TopBarTitle
import com.ralmelin.spacelens.ui.theme.chartAmber
import com.ralmelin.spacelens.ui.theme.chartCoral
import com.ralmelin.spacelens.ui.theme.chartGreen
import com.ralmelin.spacelens.ui.theme.chartPurple
import com.ralmelin.spacelens.ui.theme.chartTeal

/**
 * The hub's two sections, each a section title and its tools. Every route must be one that
 * MainScreen registers, because the hub navigates to it as it is.
 */
private val toolSections: List<Pair<Int, List<Tool>>> = listOf(
    R.string.tools_section_files to listOf(
        Tool("tools/zip", R.string.tool_zip, R.string.tool_zip_desc, Icons.Outlined.FolderZip, chartAmber),
        Tool("tools/pdf", R.string.tool_pdf, R.string.tool_pdf_desc, Icons.Outlined.PictureAsPdf, chartCoral),
        Tool("tools/apps", R.string.tool_apps, R.string.tool_apps_desc, Icons.Outlined.Apps, chartPurple),
    ),
    R.string.tools_section_media to listOf(
        Tool("tools/compressor", R.string.tool_compressor, R.string.tool_compressor_desc, Icons.Outlined.Compress, chartTeal),
        // The messaging routes carry MessagingApp keys, which MessagingMediaViewModel reads back
        // from the {app} argument.
        MessagingApp.WHATSAPP.let { Tool("tools/messaging/${it.key}", it.labelRes, R.string.tool_whatsapp_desc, it.icon, it.brand) },
        MessagingApp.TELEGRAM.let { Tool("tools/messaging/${it.key}", it.labelRes, R.string.tool_telegram_desc, it.icon, it.brand) },
    ),
)

/** The Tools tab: every tool as a card under its section; a tap hands the tool's route on. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ToolsScreen(onOpenTool: (String) -> Unit) {
    // The Scaffold's content padding covers the top bar, and the list applies it so its first item
    // is not drawn under the bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    TopBarTitle(
                        title = stringResource(R.string.tools_title),
                        subtitle = stringResource(R.string.tools_subtitle)
                    )
                }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Each section adds one header item keyed by its Int title id and one item per tool
            // keyed by its String route. Keys must be unique across the whole LazyColumn, so two
            // tools sharing a route would fail at runtime.
            toolSections.forEach { (titleRes, tools) ->
                item(key = titleRes) {
                    // The extra 8dp of top padding adds to the 10dp item spacing, which sets each
                    // section header a little further from the cards above it.
                    Text(
                        stringResource(titleRes),
                        style = MaterialTheme.typography.titleSmall,
                        color = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.padding(top = 8.dp)
                    )
                }
                // The click lambda captures this tool, so each card reports its own route and
                // never one from a later iteration.
                items(tools, key = { it.route }) { tool -> ToolCard(tool) { onOpenTool(tool.route) } }
            }
        }
    }
}

/**
 * One row of the hub: the badge, then the title and description from the tool's resource ids, then
 * a chevron pinned to the right edge.
 */
@Composable
private fun ToolCard(tool: Tool, onClick: () -> Unit) {
    // The clickable modifier sits on the card itself, so the whole surface is the tap target,
    // badge and chevron included.
    Card(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            ToolBadge(tool.icon, tool.color)
            Spacer(Modifier.width(14.dp))
            // weight(1f) gives the text column all the width the badge and chevron leave, which
            // keeps the chevron at the edge whatever the description's length.
            Column(modifier = Modifier.weight(1f)) {
                Text(stringResource(tool.titleRes), style = MaterialTheme.typography.titleMedium)
                Text(
                    stringResource(tool.descriptionRes),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // The chevron is decorative; the card's two texts are what accessibility services
            // read.
            Icon(Icons.Outlined.ChevronRight, contentDescription = null)
        }
    }
}

/** A tool's icon on a pale disc of its own colour. */
@Composable
internal fun ToolBadge(icon: ImageVector, tint: Color) {
    // The clip comes before the background so that the fill is circular. The disc uses the tint at
    // 15% alpha while the icon keeps the full tint, so a tool's colour shows strong on the icon
    // and faint behind it.
    Box(
        modifier = Modifier
            .size(44.dp)
            .clip(CircleShape)
            .background(tint.copy(alpha = 0.15f)),
        contentAlignment = Alignment.Center
    ) {
        // The icon carries no content description because the name always sits next to the badge.
        Icon(icon, contentDescription = null, tint = tint)
    }
}

/** A tool screen's top bar: its title and a back arrow. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ToolTopBar(title: String, onBack: () -> Unit) {
    // Shared by the tool screens so that each shows the same bar with a back arrow that calls
    // onBack.
    TopAppBar(
        title = { Text(title) },
        navigationIcon = {
            IconButton(onClick = onBack) {
                // The auto-mirrored arrow flips in right-to-left layouts. The string resource is
                // the button's only accessible label.
                Icon(Icons.AutoMirrored.Default.ArrowBack, contentDescription = stringResource(R.string.action_back))
            }
        }
    )
}

/** The head of a tool screen: its badge, name and a short explanation. */
@Composable
fun ToolHero(icon: ImageVector, tint: Color, title: String, body: String) {
    // Reuses ToolBadge so a tool screen opens with the same disc its card showed on the hub.
    Row(verticalAlignment = Alignment.CenterVertically) {
        ToolBadge(icon, tint)
        Spacer(Modifier.width(14.dp))
        Column {
            Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
            Text(
                body,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

/** A finished run: what was made ([message]) and where to find it ([note]). */
@Composable
fun ResultCard(message: String, note: String) {
    // secondaryContainer sets the result apart from the surrounding cards of the screen.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer)
    ) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The tick uses a fixed green from the chart palette rather than a theme colour, so it
            // stays green in light and dark themes alike.
            Icon(Icons.Outlined.CheckCircle, contentDescription = null, tint = chartGreen)
            Spacer(Modifier.width(12.dp))
            Column {
                // The message is the bold headline and the note sits beneath it in smaller text.
                Text(message, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                Text(note, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
