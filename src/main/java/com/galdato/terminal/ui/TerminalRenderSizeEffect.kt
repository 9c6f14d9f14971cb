/*
 * Reports a computed grid size to both callbacks, terminal first; onResize takes rows before
 * columns, the reverse of onTerminalResize.
 */
package com.galdato.terminal.ui

fun terminalRenderSizeEffect(
    onTerminalResize: (columns: Int, rows: Int) -> Unit,
    calculatedCols: Int,
    calculatedRows: Int,
    onResize: (rows: Int, cols: Int) -> Unit
) {
    onTerminalResize(calculatedCols, calculatedRows)
    onResize(calculatedRows, calculatedCols)
}
