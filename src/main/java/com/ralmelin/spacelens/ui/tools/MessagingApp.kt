/*
 * Lists the messaging apps the tools screens handle, pairing each with a lookup key, a label
 * resource, a brand colour and an icon.
 */
package com.ralmelin.spacelens.ui.tools

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Send
import androidx.compose.material.icons.outlined.Whatsapp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.ralmelin.spacelens.R
import com.ralmelin.spacelens.ui.theme.chartBlue
import com.ralmelin.spacelens.ui.theme.chartGreen

/** Supported messengers; [keyword] is matched against file paths to find each app's media. */
enum class MessagingApp(
    val key: String,
    val keyword: String,
    @StringRes val labelRes: Int,
    val brand: Color,
    val icon: ImageVector,
) {
    WHATSAPP("whatsapp", "whatsapp", R.string.tool_whatsapp, chartGreen, Icons.Outlined.Whatsapp),
    TELEGRAM("telegram", "telegram", R.string.tool_telegram, chartBlue, Icons.AutoMirrored.Outlined.Send);

    companion object {
        /**
         * Matches the key exactly and case-sensitively. A null or unknown key falls back to
         * WHATSAPP, so of("signal") returns WHATSAPP.
         */
        fun of(key: String?): MessagingApp = entries.firstOrNull { it.key == key } ?: WHATSAPP
    }
}
