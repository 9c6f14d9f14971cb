/*
 * Calls the render helpers directly rather than through a terminal screen. The scroll effect runs
 * against a real ScrollState in a 100 px box, and the size, focus and keyboard effects run against
 * recording lambdas. The optimization config builder is compared with the config data class.
 */
package com.galdato.terminal.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test

class TerminalRenderEffectsTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun scrollEffectForcesBottomOrKeepsTheCursorRowVisible() {
        lateinit var scroll: ScrollState
        // A 100 px viewport over 1000 px of content: scroll values 0 to 900.
        rule.setContent {
            CompositionLocalProvider(LocalDensity provides Density(1f)) {
                scroll = rememberScrollState()
                Box(Modifier.size(100.dp).verticalScroll(scroll)) { Box(Modifier.height(1000.dp)) }
            }
        }
        // 10 scrollback lines of 20 px: cursor row 0 starts at 200, row 2 at 240.
        fun run(from: Int, cursorRow: Int, enabled: Boolean = true, visible: Boolean = true, force: Boolean = false): Int {
            // A new flag per run lets each call check that the effect leaves it false, whether it
            // started true or not.
            val flag = mutableStateOf(force)
            rule.runOnIdle {
                // scrollTo and the effect are suspend calls, so they run blocking on the UI thread
                // that runOnIdle provides.
                runBlocking {
                    scroll.scrollTo(from)
                    terminalRenderScrollEffect(scroll, enabled, visible, cursorRow, 10, 20f, 100f, flag)
                }
            }
            assertFalse(flag.value)
            return rule.runOnIdle { scroll.value }
        }
        // Forcing jumps to the maximum of 900 whatever the cursor row is.
        assertEquals(900, run(from = 500, cursorRow = 0, force = true))
        // Row 2 spans 240 to 260, below the 0 to 100 view, so the scroll goes to 260 - 100 = 160
        // to show its bottom.
        assertEquals(160, run(from = 0, cursorRow = 2))
        // Row 0 starts at 200, above the view at 500, so the scroll goes back to 200 to align its
        // top.
        assertEquals(200, run(from = 500, cursorRow = 0))
        // The 170 to 270 view already holds 240 to 260, so the scroll stays put.
        assertEquals(170, run(from = 170, cursorRow = 2))
        assertEquals(500, run(from = 500, cursorRow = 0, enabled = false))
        assertEquals(500, run(from = 500, cursorRow = 0, visible = false))
    }

    @Test
    fun sizeFocusAndKeyboardEffectsHandOnWhatTheySay() {
        val calls = mutableListOf<String>()
        // The first lambda gets (columns, rows) and runs before the second, which gets the same
        // numbers as (rows, columns).
        terminalRenderSizeEffect({ cols, rows -> calls += "terminal $cols x $rows" }, 80, 24) { rows, cols ->
            calls += "resize $rows x $cols"
        }
        assertEquals(listOf("terminal 80 x 24", "resize 24 x 80"), calls)

        var focusRequests = 0
        // The focus request runs only when enabled.
        terminalRenderFocusEffect(enabled = false) { focusRequests++ }
        assertEquals(0, focusRequests)
        terminalRenderFocusEffect(enabled = true) { focusRequests++ }
        assertEquals(1, focusRequests)

        var toggle: (() -> Unit)? = null
        // The keyboard effect only hands over the toggle. Each call of the toggle runs the second
        // lambda once.
        terminalRenderKeyboardEffect({ toggle = it }) { focusRequests++ }
        assertEquals(1, focusRequests)
        toggle!!()
        assertEquals(2, focusRequests)
    }

    @Test
    fun optimizationConfigBuilderDefaultsMatchTheConfigAndCarrySetValues() {
        // An untouched builder equals the default config. The set values map positionally to the
        // batch capacity and then the padding.
        assertEquals(TerminalRenderOptimizationConfig(), TerminalRenderOptimizationConfigBuilder().build())
        val built = TerminalRenderOptimizationConfigBuilder().apply {
            cacheRowBatchCapacity = 50
            contentPadding = PaddingValues(4.dp)
        }.build()
        assertEquals(TerminalRenderOptimizationConfig(50, PaddingValues(4.dp)), built)
    }
}
