package com.galdato.terminal.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState

suspend fun terminalRenderScrollEffect(
    scrollState: ScrollState,
    enabled: Boolean,
    cursorVisible: Boolean,
    cursorRow: Int,
    scrollbackLineCount: Int,
    cellHeight: Float,
    maxHeightPx: Float,
    shouldForceScrollToBottom: MutableState<Boolean>
) {
    // A pending forced jump to the bottom takes precedence over cursor tracking
    if (shouldForceScrollToBottom.value) {
        scrollState.scrollTo(scrollState.maxValue)

        // Reset flag after we've used it
        shouldForceScrollToBottom.value = false
        // Return so cursor tracking cannot pull the view off the bottom in this pass.
        return
    }

    // Keep the cursor row inside the visible viewport
    if (enabled && cursorVisible) {
        // Rows count from the screen top, so scrollback is added: row 3, 100 lines, 20px gives
        // 2060.
        val cursorY = (cursorRow + scrollbackLineCount) * cellHeight
        val viewportTop = scrollState.value
        val viewportBottom = viewportTop + maxHeightPx

        if (cursorY < viewportTop) {
            scrollState.scrollTo(cursorY.toInt().coerceIn(0, scrollState.maxValue))
        } else if (cursorY + cellHeight > viewportBottom) {
            // Scroll just far enough that the cursor row's bottom edge meets the viewport bottom.
            val targetScroll = (cursorY + cellHeight - maxHeightPx).toInt()
            scrollState.scrollTo(targetScroll.coerceIn(0, scrollState.maxValue))
        }
    }
}
