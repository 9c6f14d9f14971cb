package com.galdato.terminal.core

/**
 * Where a text selection on the grid stands. Rows index the whole row list, scrollback first.
 */
sealed class SelectionState {
    /** No selection. */
    data object None : SelectionState()

    /** The start cursor is placed; the end is not chosen yet. */
    data class StartCursorPlaced(val startRow: Int, val startCol: Int) : SelectionState()

    /** Both ends are chosen. */
    data class SelectionComplete(val selection: TerminalSelection) : SelectionState()
}

/**
 * A selection from the start cell to the end cell.
 */
data class TerminalSelection(
    val startRow: Int,
    val startCol: Int,
    val endRow: Int,
    val endCol: Int,
)
