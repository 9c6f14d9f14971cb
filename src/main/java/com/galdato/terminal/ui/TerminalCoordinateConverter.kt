package com.galdato.terminal.ui

import androidx.compose.ui.geometry.Offset
import kotlin.math.floor

/**
 * Maps a point on the grid to the cell under it.
 */
object TerminalCoordinateConverter {
    /**
     * Returns (row, col). The row indexes all rows, scrollback lines first, counted from the top of
     * the scrolled content: [verticalOffset] is how far the view is scrolled down. Row and column
     * are clamped to existing rows and to the visible columns.
     */
    fun screenToTerminal(
        offset: Offset,
        cellWidth: Float,
        cellHeight: Float,
        scrollbackLineCount: Int,
        totalRows: Int,
        terminalCols: Int,
        verticalOffset: Float,
    ): Pair<Int, Int> {
        val row = floor((offset.y + verticalOffset) / cellHeight).toInt().coerceIn(0, totalRows - 1)
        val col = floor(offset.x / cellWidth).toInt().coerceIn(0, terminalCols - 1)
        return row to col
    }
}
