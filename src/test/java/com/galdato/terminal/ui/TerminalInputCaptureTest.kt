/*
 * Tests TerminalInputCapture with recording callbacks. inputs collects onInput text and arrows
 * collects onArrowKey calls. passedOn records key-down keys that reach a handler in the caller's
 * modifier, which shows what the capture leaves unconsumed. signal is snapshot state driving
 * showKeyboardSignal. The cases cover typed text, special physical keys, and focus on the signal.
 */
package com.galdato.terminal.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.assertIsNotFocused
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.withKeyDown
import androidx.compose.ui.text.AnnotatedString
import com.galdato.terminal.core.ArrowDirection
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class TerminalInputCaptureTest {
    @get:Rule
    val rule = createComposeRule()

    private val inputs = mutableListOf<String>()
    private val arrows = mutableListOf<Pair<ArrowDirection, Boolean>>()
    private val passedOn = mutableListOf<Key>()
    private var signal by mutableStateOf(0)
    /**
     * Re-queried on each use, this is the single node that accepts set-text, which is the
     * capture's text field.
     */
    private val field get() = rule.onNode(hasSetTextAction())

    private fun setCapture() = rule.setContent {
        TerminalInputCapture(
            enabled = true,
            focusRequester = remember { FocusRequester() },
            showKeyboardSignal = signal,
            onInput = { inputs += it },
            onArrowKey = { direction, shift -> arrows += direction to shift },
            onLog = {},
            modifier = Modifier.onKeyEvent { if (it.type == KeyEventType.KeyDown) passedOn += it.key; false },
        )
    }

    @Test
    fun typedTextReachesOnInputAndTheFieldIsEmptiedAgain() {
        setCapture()
        field.performTextInput("ab")
        // The field is emptied after each input, so the next input "c" arrives alone rather than
        // as "abc".
        field.assert(SemanticsMatcher.expectValue(SemanticsProperties.EditableText, AnnotatedString("")))
        field.performTextInput("c")
        assertEquals(listOf("ab", "c"), inputs)
    }

    @Test
    fun physicalSpecialKeysReachTheHandlerAndOtherKeysAreLeftToTheField() {
        setCapture()
        // The signal focuses the field first, because key input reaches only the focused node.
        signal = 1
        field.assertIsFocused()
        field.performKeyInput {
            pressKey(Key.DirectionLeft)
            pressKey(Key.DirectionRight)
            withKeyDown(Key.ShiftLeft) { pressKey(Key.DirectionUp) }
            pressKey(Key.DirectionDown)
        }
        assertEquals(
            listOf(ArrowDirection.LEFT to false, ArrowDirection.RIGHT to false, ArrowDirection.UP to true, ArrowDirection.DOWN to false),
            arrows,
        )
        field.performKeyInput { pressKey(Key.Enter) }
        assertEquals(listOf("\n"), inputs)
        field.performKeyInput { pressKey(Key.Backspace) }
        assertEquals(listOf("\n", "\u007F"), inputs)
        field.performKeyInput { pressKey(Key.A) }
        // Handled keys are consumed; the rest (Shift, the letter) go on past the handler.
        assertEquals(listOf(Key.ShiftLeft, Key.A), passedOn)
        // The unhandled letter key adds nothing to inputs.
        assertEquals(listOf("\n", "\u007F"), inputs)
    }

    @Test
    fun focusIsTakenWhenTheSignalTurnsPositive() {
        setCapture()
        rule.waitForIdle()
        // While the signal is 0, the field is not focused even after the composition settles.
        field.assertIsNotFocused()
        signal = 1
        field.assertIsFocused()
    }
}
