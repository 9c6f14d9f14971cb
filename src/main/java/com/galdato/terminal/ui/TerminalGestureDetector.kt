/*
 * Turns taps and long-press drags on the terminal grid into row and column callbacks for copy-mode
 * selection. Two stacked pointerInput handlers share one set of rememberUpdatedState holders. The
 * tap handler maps each tap through TerminalCoordinateConverter.screenToTerminal and reports the
 * cell. The drag handler moves whichever cursor the current SelectionState exposes. Each drag
 * reports one start, then zero or more updates clamped to the grid, then exactly one finalize on
 * end or cancel.
 */
package com.galdato.terminal.ui

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import com.galdato.terminal.core.SelectionState
import com.galdato.terminal.core.TerminalCell
import kotlin.math.roundToInt

/**
 * cellWidth and cellHeight must be nonzero and in the same units as pointer offsets, because drag
 * deltas are divided by them. allRows must hold at least one row and terminalCols must be at least
 * 1, because a drag clamps into those ranges.
 */
@Composable
fun Modifier.terminalGestures(
    selectionState: SelectionState,
    terminalCols: Int,
    allRows: List<Array<TerminalCell>>,
    cellWidth: Float,
    cellHeight: Float,
    scrollbackLineCount: Int,
    verticalOffset: Float,
    onSingleTap: (row: Int, col: Int) -> Unit,
    onStartDraggingStartCursor: (row: Int, col: Int) -> Unit,
    onUpdateStartCursor: (row: Int, col: Int) -> Unit,
    onFinalizeStartCursor: () -> Unit,
    onStartDraggingEndCursor: (row: Int, col: Int) -> Unit,
    onUpdateEndCursor: (row: Int, col: Int) -> Unit,
    onFinalizeEndCursor: () -> Unit,
    onExitCopyMode: () -> Unit
): Modifier {
    // Both pointerInput blocks are keyed on Unit, so their coroutines are never restarted. Reading
    // plain parameters there would freeze the values from the first composition, so every callback
    // is read through a State's .value instead.
    val currentOnSingleTap = rememberUpdatedState(onSingleTap)
    val currentOnStartDraggingStartCursor = rememberUpdatedState(onStartDraggingStartCursor)
    val currentOnUpdateStartCursor = rememberUpdatedState(onUpdateStartCursor)
    val currentOnFinalizeStartCursor = rememberUpdatedState(onFinalizeStartCursor)
    val currentOnStartDraggingEndCursor = rememberUpdatedState(onStartDraggingEndCursor)
    val currentOnUpdateEndCursor = rememberUpdatedState(onUpdateEndCursor)
    val currentOnFinalizeEndCursor = rememberUpdatedState(onFinalizeEndCursor)

    // The selection state is read only when a drag starts, to decide which cursor that drag moves.
    val currentSelectionState = rememberUpdatedState(selectionState)
    val currentTerminalCols = rememberUpdatedState(terminalCols)
    val currentAllRows = rememberUpdatedState(allRows)

    val currentCellWidth = rememberUpdatedState(cellWidth)
    val currentCellHeight = rememberUpdatedState(cellHeight)
    val currentScrollbackLineCount = rememberUpdatedState(scrollbackLineCount)
    val currentVerticalOffset = rememberUpdatedState(verticalOffset)

    // Tap detection and long-press drag detection run as separate modifiers on the same element,
    // so each gesture detector waits for its own gesture independently.
    return this
        .pointerInput(
            Unit,
            remember(
                currentCellWidth, currentCellHeight, currentScrollbackLineCount, currentAllRows,
                currentTerminalCols, currentVerticalOffset, currentOnSingleTap
            ) {
                // The remember keys are the State holders returned by rememberUpdatedState, which
                // stay the same instance across recompositions. The handler is therefore built
                // once, and fresh values still flow through .value.
                PointerInputEventHandler {
                    // screenToTerminal is given the vertical offset and scrollback count, so the
                    // reported row accounts for scrolled content and not just the visible screen
                    // position.
                    detectTapGestures(
                        onTap = { tapOffset ->
                            val (tappedRow, tappedColumn) = TerminalCoordinateConverter.screenToTerminal(
                                tapOffset,
                                currentCellWidth.value, currentCellHeight.value, currentScrollbackLineCount.value,
                                currentAllRows.value.size, currentTerminalCols.value, currentVerticalOffset.value
                            )
                            currentOnSingleTap.value(tappedRow, tappedColumn)
                        }
                    )
                }
            }
        )
        .pointerInput(
            Unit,
            remember(
                currentSelectionState, currentOnStartDraggingStartCursor, currentOnStartDraggingEndCursor,
                currentOnFinalizeStartCursor, currentOnFinalizeEndCursor,
                currentCellHeight, currentCellWidth, currentAllRows, currentTerminalCols,
                currentOnUpdateStartCursor, currentOnUpdateEndCursor
            ) {
                PointerInputEventHandler {
                    // These locals live for the handler's coroutine and are shared by the four
                    // drag callbacks. onDragStart resets them for each new drag.
                    var activeDragType: String? = null
                    var dragStartOriginRow: Int = 0
                    var dragStartOriginColumn: Int = 0
                    var accumulatedDragDelta: Offset = Offset.Zero

                    detectDragGesturesAfterLongPress(
                        onDragStart = { startOffset ->
                            when (val currentState = currentSelectionState.value) {
                                is SelectionState.StartCursorPlaced -> {
                                    // The start cursor moves from its stored position, not from
                                    // the touch point. startOffset is not used to place it.
                                    activeDragType = "START_CURSOR"
                                    dragStartOriginRow = currentState.startRow
                                    dragStartOriginColumn = currentState.startCol
                                    accumulatedDragDelta = Offset.Zero
                                    currentOnStartDraggingStartCursor.value(dragStartOriginRow, dragStartOriginColumn)
                                }
                                is SelectionState.SelectionComplete -> {
                                    // With a complete selection, only its end cursor is dragged.
                                    activeDragType = "END_CURSOR"
                                    dragStartOriginRow = currentState.selection.endRow
                                    dragStartOriginColumn = currentState.selection.endCol
                                    accumulatedDragDelta = Offset.Zero
                                    currentOnStartDraggingEndCursor.value(dragStartOriginRow, dragStartOriginColumn)
                                }
                                else -> {
                                    // In any other state the whole drag is ignored: onDrag does
                                    // nothing and no finalize is sent.
                                    activeDragType = null
                                }
                            }
                        },
                        onDragEnd = {
                            if (activeDragType == "START_CURSOR") {
                                // Finalize is sent only for the cursor that this drag started.
                                currentOnFinalizeStartCursor.value()
                            } else if (activeDragType == "END_CURSOR") {
                                currentOnFinalizeEndCursor.value()
                            }
                            activeDragType = null
                        },
                        onDragCancel = {
                            if (activeDragType == "START_CURSOR") {
                                // A cancel is treated like an end, so the cursor stays at its last
                                // updated cell.
                                currentOnFinalizeStartCursor.value()
                            } else if (activeDragType == "END_CURSOR") {
                                currentOnFinalizeEndCursor.value()
                            }
                            activeDragType = null
                        },
                        onDrag = { changeEvent, dragAmount ->
                            if (activeDragType != null) {
                                // The change is consumed only while a cursor is being dragged.
                                changeEvent.consume()
                                // The total delta since the drag started is accumulated instead of
                                // each step. This keeps many small moves from being rounded away
                                // one at a time.
                                accumulatedDragDelta += dragAmount
                                // For example, with cellHeight 20, an accumulated y of 35 gives
                                // 1.75, which rounds to 2 rows. An accumulated y of -9 gives
                                // -0.45, which rounds to 0.
                                val rowOffset = (accumulatedDragDelta.y / currentCellHeight.value).roundToInt()
                                val columnOffset = (accumulatedDragDelta.x / currentCellWidth.value).roundToInt()
                                // The result is clamped to the grid. With 100 rows and an origin
                                // row of 99, an offset of +2 stays at 99.
                                val newDragRow = (dragStartOriginRow + rowOffset).coerceIn(0, currentAllRows.value.size - 1)
                                val newDragColumn = (dragStartOriginColumn + columnOffset).coerceIn(0, currentTerminalCols.value - 1)
                                // The else branch handles END_CURSOR, since null was excluded
                                // above.
                                if (activeDragType == "START_CURSOR") {
                                    currentOnUpdateStartCursor.value(newDragRow, newDragColumn)
                                } else {
                                    currentOnUpdateEndCursor.value(newDragRow, newDragColumn)
                                }
                            }
                        }
                    )
                }
            }
        )
}
