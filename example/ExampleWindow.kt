// Example window: a scrolling grid with taps, long-press drags, typed input and a key bar, all through
// the library's parts. It plays the host's part only: no terminal emulation and no shell.
package com.galdato.terminal.example

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import com.galdato.terminal.core.ArrowDirection
import com.galdato.terminal.core.SelectionState
import com.galdato.terminal.core.TerminalCell
import com.galdato.terminal.core.TerminalSelection
import com.galdato.terminal.ui.KeyBarLayout
import com.galdato.terminal.ui.TerminalInputCapture
import com.galdato.terminal.ui.TerminalTypographyConfig
import com.galdato.terminal.ui.terminalGestures
import com.galdato.terminal.ui.terminalRenderFocusEffect
import com.galdato.terminal.ui.terminalRenderKeyboardEffect
import com.galdato.terminal.ui.terminalRenderScrollEffect
import com.galdato.terminal.ui.terminalRenderSizeEffect

/**
 * Opens a 640 by 420 dp window that shows Example and ends the application when the window is
 * closed.
 */
fun main() = application {
    Window(::exitApplication, state = rememberWindowState(size = DpSize(640.dp, 420.dp)), title = "Terminal UI example") {
        Example()
    }
}

/**
 * Keeps all of the window's state in local remembered values. Taps, drags, typed text and key-bar
 * presses each write that state, and the header line reads it back.
 */
@Composable
fun Example() {
    val typography = TerminalTypographyConfig()
    val style = TextStyle(Color(0xFFE0E0E0), typography.fontSize, fontFamily = typography.fontFamily,
        letterSpacing = typography.letterSpacing, lineHeight = typography.fontSize * typography.lineHeightMultiplier)
    // Rows are laid out at whole-pixel heights, while characters advance by a fractional width.
    val measured = rememberTextMeasurer().measure("M", style)
    // The cell width is the fractional advance of "M", while the height is the measured layout's
    // whole-pixel height. The column count and the gesture mapping both divide by these two sizes.
    val cellWidth = measured.getBoundingBox(0).width
    val cellHeight = measured.size.height
    // Builds 30 sample rows, each mapped character by character into TerminalCell values and held
    // in a snapshot list. Typing therefore recomposes the grid, and the scroll effect below is
    // re-keyed by the list's size.
    val rows = remember { mutableStateListOf(*Array(30) { "line $it: sample text of the grid".map(::TerminalCell).toTypedArray() }) }
    var selection by remember { mutableStateOf<SelectionState>(SelectionState.None) }
    var lastKey by remember { mutableStateOf("none") }
    // Holds the (columns, rows) pair that terminalRenderSizeEffect reports back; it is only shown
    // in the header.
    var size by remember { mutableStateOf(0 to 0) }
    var keyboardSignal by remember { mutableStateOf(0) }
    // Starts as a no-op until terminalRenderKeyboardEffect hands over its toggle. The Keyboard key
    // then calls that toggle, which bumps keyboardSignal. TerminalInputCapture takes focus once
    // that signal turns positive.
    var keyboardAction by remember { mutableStateOf({}) }
    val focusRequester = remember { FocusRequester() }
    val scroll = rememberScrollState()
    // Starts true so the first scroll effect jumps to the bottom; the effect clears the flag after
    // that run.
    val forceScrollToBottom = remember { mutableStateOf(true) }
    val onArrow = { direction: ArrowDirection, shift: Boolean -> lastKey = direction.name + if (shift) " + Shift" else "" }

    // Runs once, when Example enters the composition. It asks for focus for the input field and
    // stores the keyboard toggle.
    LaunchedEffect(Unit) {
        terminalRenderFocusEffect(enabled = true) { focusRequester.requestFocus() }
        terminalRenderKeyboardEffect({ keyboardAction = it }) { keyboardSignal++ }
    }
    val selectionText = when (val s = selection) {
        is SelectionState.StartCursorPlaced -> "start ${s.startRow},${s.startCol}"
        is SelectionState.SelectionComplete -> with(s.selection) { "$startRow,$startCol to $endRow,$endCol" }
        else -> "none"
    }
    Column(Modifier.fillMaxSize().background(Color(0xFF1E1E1E))) {
        BasicText("selection: $selectionText | key: $lastKey | fits ${size.first} x ${size.second}",
            Modifier.fillMaxWidth().background(Color(0xFF2E4057)).padding(4.dp), style.copy(Color.White))
        BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) {
            // This is the whole number of cells that fit the width. For example, 600 px / 9.6 px
            // gives 62.5, which becomes 62 columns.
            val cols = (constraints.maxWidth / cellWidth).toInt()
            val heightPx = constraints.maxHeight.toFloat()
            // Re-runs when the column count or the height changes, so resizing the window updates
            // the header. Rows are the integer quotient of the height by the cell height. The
            // resize callback is empty because no shell listens.
            LaunchedEffect(cols, heightPx) {
                terminalRenderSizeEffect({ c, r -> size = c to r }, cols, constraints.maxHeight / cellHeight) { _, _ -> }
            }
            // Keyed on the row count, the last row's length and the height, so Enter and each
            // typed character re-run it. It passes the last row as the cursor row with 0
            // scrollback lines, so that row's top sits at lastIndex * cellHeight.
            LaunchedEffect(rows.size, rows.last().size, heightPx) {
                terminalRenderScrollEffect(scroll, true, true, rows.lastIndex, 0, cellHeight.toFloat(), heightPx, forceScrollToBottom)
            }
            // The gestures come before verticalScroll, so they see viewport positions, and
            // scroll.value is passed so rows are counted in content space. Single taps cycle the
            // selection: None leads to a placed start, a placed start to a complete selection, and
            // a complete selection back to None.
            Column(Modifier.fillMaxSize().terminalGestures(
                selection, cols, rows, cellWidth, cellHeight.toFloat(), 0, scroll.value.toFloat(),
                onSingleTap = { row, col ->
                    selection = when (val s = selection) {
                        is SelectionState.StartCursorPlaced -> SelectionState.SelectionComplete(TerminalSelection(s.startRow, s.startCol, row, col))
                        is SelectionState.SelectionComplete -> SelectionState.None
                        else -> SelectionState.StartCursorPlaced(row, col)
                    }
                },
                onStartDraggingStartCursor = { _, _ -> },
                onUpdateStartCursor = { row, col -> selection = SelectionState.StartCursorPlaced(row, col) },
                onFinalizeStartCursor = {},
                onStartDraggingEndCursor = { _, _ -> },
                onUpdateEndCursor = { row, col ->
                    (selection as? SelectionState.SelectionComplete)?.let {
                        // Moves only the end of an existing complete selection and keeps its
                        // start. The event is ignored in any other state.
                        selection = SelectionState.SelectionComplete(it.selection.copy(endRow = row, endCol = col))
                    }
                },
                onFinalizeEndCursor = {},
                onExitCopyMode = { selection = SelectionState.None },
            ).verticalScroll(scroll)) {
                // Each row becomes one unwrapped text line of its characters, so text lines stay
                // aligned with cell rows.
                rows.forEach { BasicText(String(CharArray(it.size) { i -> it[i].char }), style = style, softWrap = false, maxLines = 1) }
            }
        }
        // Typed text edits the last row. A newline starts an empty row, DEL (which Backspace
        // produces) removes the last cell, and any other character is appended. DEL on an empty
        // row leaves the row empty.
        TerminalInputCapture(true, focusRequester, keyboardSignal, onInput = { text ->
            text.forEach { c ->
                when (c) {
                    '\n' -> rows.add(emptyArray())
                    '\u007F' -> rows[rows.lastIndex] = rows.last().dropLast(1).toTypedArray()
                    else -> rows[rows.lastIndex] = rows.last() + TerminalCell(c)
                }
            }
        }, onArrowKey = onArrow, onLog = {})
        // Esc and Tab only record their names. The arrow keys go through the same onArrow as
        // physical arrows, always without Shift.
        KeyBarLayout(Modifier.fillMaxWidth().background(Color(0xFF2B2B2B)), leftContent = {
            Key("Esc", style) { lastKey = "Esc" }
            Key("Tab", style) { lastKey = "Tab" }
            ArrowDirection.entries.forEach { direction -> Key(direction.name, style) { onArrow(direction, false) } }
        }, rightContent = { Key("Keyboard", style) { keyboardAction() } })
    }
}

@Composable
private fun Key(label: String, style: TextStyle, onClick: () -> Unit) {
    // canFocus = false keeps the key from being a focus target, so a click does not move focus off
    // the input field. The first padding spaces the keys apart, and the last one pads the text
    // inside the clickable area.
    BasicText(label, Modifier.padding(4.dp).background(Color(0xFF4A6FA5)).focusProperties { canFocus = false }.clickable(onClick = onClick).padding(8.dp, 6.dp), style)
}
