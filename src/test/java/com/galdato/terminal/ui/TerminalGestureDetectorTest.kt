/*
 * Exercises terminalGestures on a 200 px box holding 10 rows of 8 cells, 10 by 20 px each,
 * scrolled by 40 px. Every callback appends a text line to events, and the assertions compare
 * those lists. Taps check the point-to-cell mapping. Long-press drags check which cursor callbacks
 * fire for each selection state. selectionState is snapshot state, so changing it between gestures
 * recomposes the modifier with the new state.
 */
package com.galdato.terminal.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.galdato.terminal.core.SelectionState
import com.galdato.terminal.core.TerminalCell
import com.galdato.terminal.core.TerminalSelection
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

class TerminalGestureDetectorTest {
    @get:Rule
    val rule = createComposeRule()

    private val events = mutableListOf<String>()
    private var selectionState by mutableStateOf<SelectionState>(SelectionState.None)

    // 10 rows of 8 columns, cells 10 x 20 px, scrolled down by 40 px.
    private fun setGrid() = rule.setContent {
        // A density of 1 makes dp equal px, so the 200 dp box and the touch offsets line up with
        // the pixel cell sizes.
        CompositionLocalProvider(LocalDensity provides Density(1f)) {
            Box(
                Modifier.size(200.dp).testTag("grid").terminalGestures(
                    selectionState = selectionState,
                    terminalCols = 8,
                    allRows = List(10) { Array(8) { TerminalCell() } },
                    cellWidth = 10f,
                    cellHeight = 20f,
                    scrollbackLineCount = 4,
                    verticalOffset = 40f,
                    onSingleTap = { row, col -> events += "tap $row,$col" },
                    onStartDraggingStartCursor = { row, col -> events += "startStart $row,$col" },
                    onUpdateStartCursor = { row, col -> events += "updateStart $row,$col" },
                    onFinalizeStartCursor = { events += "finalizeStart" },
                    onStartDraggingEndCursor = { row, col -> events += "startEnd $row,$col" },
                    onUpdateEndCursor = { row, col -> events += "updateEnd $row,$col" },
                    onFinalizeEndCursor = { events += "finalizeEnd" },
                    onExitCopyMode = {},
                )
            )
        }
    }

    /**
     * Clears events first so each call returns only its own gesture's callbacks. It presses at (5,
     * 5) and holds 100 ms past the long-press timeout. Each pair is a relative move, and the
     * finger lifts after the last one. waitForIdle lets the callbacks finish before the list is
     * copied.
     */
    private fun longPressDrag(vararg moves: Pair<Float, Float>): List<String> {
        events.clear()
        rule.onNodeWithTag("grid").performTouchInput {
            down(Offset(5f, 5f))
            advanceEventTime(viewConfiguration.longPressTimeoutMillis + 100)
            moves.forEach { (x, y) -> moveBy(Offset(x, y)) }
            up()
        }
        rule.waitForIdle()
        return events.toList()
    }

    @Test
    fun tapReportsTheCellUnderTheFingerInScrolledRowSpace() {
        setGrid()
        rule.onNodeWithTag("grid").performTouchInput { click(Offset(25f, 30f)) }
        rule.onNodeWithTag("grid").performTouchInput { click(Offset(150f, 190f)) }
        rule.waitForIdle()
        // (30 + 40) / 20 -> row 3, 25 / 10 -> col 2; the second tap is clamped to row 9, col 7.
        assertEquals(listOf("tap 3,2", "tap 9,7"), events)
    }

    @Test
    fun longPressDragMovesTheCursorThatTheSelectionStateAllows() {
        setGrid()
        selectionState = SelectionState.StartCursorPlaced(startRow = 2, startCol = 3)
        rule.waitForIdle()
        val start = longPressDrag(21f to 31f, 200f to 400f)
        // round(31 / 20) = 2 rows, round(21 / 10) = 2 columns; then clamped to the last row and column.
        assertEquals("startStart 2,3", start.first())
        // The first move adds 2 rows and 2 columns to the start cursor at 2,3, giving 4,5.
        assertEquals("updateStart 4,5", start.first { it.startsWith("update") })
        assertEquals(listOf("updateStart 9,7", "finalizeStart"), start.takeLast(2))

        selectionState = SelectionState.SelectionComplete(TerminalSelection(1, 1, 5, 6))
        rule.waitForIdle()
        // With a complete selection, the drag moves the end cursor from 5,6. A move of -10 columns
        // and -10 rows clamps to 0,0, and distinct() collapses the repeated update events.
        val end = longPressDrag(-100f to -200f)
        assertEquals(listOf("startEnd 5,6", "updateEnd 0,0", "finalizeEnd"), end.distinct())

        selectionState = SelectionState.None
        rule.waitForIdle()
        // The drag is left unconsumed, so only the tap detector may see it.
        assertEquals(emptyList<String>(), longPressDrag(30f to 30f).filterNot { it.startsWith("tap") })
    }
}
