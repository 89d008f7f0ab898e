package com.ralmelin.spacelens.ui.theme

import androidx.compose.ui.graphics.Color

/** Chart and category colours, shared by charts, tiles and icons in light and dark themes alike. */
val chartBlue = Color(0xFF2F6FED)
val chartTeal = Color(0xFF14A39A)
val chartAmber = Color(0xFFF2A33A)
val chartCoral = Color(0xFFEF6F5E)
val chartPurple = Color(0xFF8E5CD9)
val chartGreen = Color(0xFF3FA34D)
val chartGrey = Color(0xFF8A94A6)
