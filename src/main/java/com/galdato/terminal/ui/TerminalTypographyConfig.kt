/*
 * Groups the text settings for terminal rendering: 14sp monospace by default, a line height
 * multiplier of 1.0 and no letter spacing, marked @Immutable for Compose.
 */
package com.galdato.terminal.ui

import androidx.compose.runtime.Immutable
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

@Immutable
data class TerminalTypographyConfig(
    val fontSize: TextUnit = 14.sp,
    val fontFamily: FontFamily = FontFamily.Monospace,
    val lineHeightMultiplier: Float = 1.0f,
    val letterSpacing: TextUnit = 0.sp
)
