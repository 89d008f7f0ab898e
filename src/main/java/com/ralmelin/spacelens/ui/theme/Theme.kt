package com.ralmelin.spacelens.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.ralmelin.spacelens.data.prefs.ThemeMode

/** res/values/colors.xml's brand_navy; brand blue, teal, amber and coral are the chart colours. */
private val BrandNavy = Color(0xFF14213D)

private val LightColors = lightColorScheme(
    primary = chartBlue,
    secondary = chartTeal,
    tertiary = chartAmber,
    error = chartCoral,
)

/** Dark surfaces take the navy of the splash screen, so the app opens without a colour jump. */
private val DarkColors = darkColorScheme(
    primary = Color(0xFF8FB0FF),
    secondary = chartTeal,
    tertiary = chartAmber,
    error = chartCoral,
    background = BrandNavy,
    surface = BrandNavy,
)

/**
 * The app theme. [ThemeMode.SYSTEM] follows the device's day/night setting; dynamic colours are
 * used only on Android 12+ and only when [dynamicColor] is on, the brand colours otherwise.
 */
@Composable
fun SpaceLensTheme(
    themeMode: ThemeMode = ThemeMode.SYSTEM,
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit,
) {
    val dark = when (themeMode) {
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
    }
    val context = LocalContext.current
    val colorScheme = when {
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
            if (dark) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        dark -> DarkColors
        else -> LightColors
    }
    MaterialTheme(colorScheme = colorScheme, content = content)
}
