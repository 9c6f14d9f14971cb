package com.galdato.terminal.ui

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.galdato.terminal.core.ArrowDirection

/**
 * Hidden input capture component for TerminalScreen.
 * 
 * Captures keyboard (physical and soft keyboard) input and special keys.
 * 
 * Handles:
 * - Physical keyboard special keys (Arrow keys with Shift, Enter, Backspace)
 * - Soft keyboard IME (soft keyboard text input)
 * 
 * Uses a hidden BasicTextField to capture IME text input.
 * Requests focus whenever showKeyboardSignal changes to a positive value.
 * 
 * @param enabled Whether input capture is active (currently not used)
 * @param focusRequester FocusRequester attached to the hidden text field
 * @param showKeyboardSignal Counter; a new positive value requests focus
 * @param onInput Lambda called when text input is received (digits, letters, symbols)
 * @param onArrowKey Lambda called when arrow key pressed (direction, isShiftPressed)
 * @param onLog Lambda for debugging logs (currently not called)
 */
@Composable
fun TerminalInputCapture(
    enabled: Boolean,
    focusRequester: FocusRequester,
    showKeyboardSignal: Int = 0,
    onInput: (String) -> Unit,
    onArrowKey: (ArrowDirection, Boolean) -> Unit,
    onLog: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Request focus whenever showKeyboardSignal changes
    LaunchedEffect(showKeyboardSignal) {
        // The signal starts at 0, so the first composition does not take focus. Each new value
        // restarts this effect, but repeating the same value does not.
        if (showKeyboardSignal > 0) {
            focusRequester.requestFocus()
        }
    }

    // The field is emptied after every change, so each edit is measured against an empty string.
    var textFieldValue by remember { mutableStateOf(TextFieldValue("")) }
    val keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Ascii, imeAction = ImeAction.None)
    val keyboardActions = KeyboardActions(onAny = {})
    // Transparent text keeps characters typed into the 1.dp field from showing.
    val textStyle = TextStyle(color = Color.Transparent)

    // Handler for physical keyboard events (special keys like arrows, enter, backspace), attached
    // as a preview handler so that it sees them before the text field does
    val handleKeyEvent = remember(onArrowKey, onInput) { { keyEvent: KeyEvent ->
        if (keyEvent.type == KeyEventType.KeyDown) {
            // Only KeyDown reaches this switch, so one press fires one callback and key repeats
            // fire again.
            when (keyEvent.key) {
                Key.DirectionLeft -> {
                    onArrowKey(ArrowDirection.LEFT, keyEvent.isShiftPressed)
                    // Returning true marks the event consumed; otherwise the text field would
                    // handle the key too.
                    true
                }
                Key.DirectionRight -> {
                    onArrowKey(ArrowDirection.RIGHT, keyEvent.isShiftPressed)
                    true
                }
                Key.DirectionUp -> {
                    onArrowKey(ArrowDirection.UP, keyEvent.isShiftPressed)
                    true
                }
                Key.DirectionDown -> {
                    onArrowKey(ArrowDirection.DOWN, keyEvent.isShiftPressed)
                    true
                }
                Key.Enter -> {
                    // Enter is sent as a single "\n".
                    onInput("\n")
                    true
                }
                Key.Backspace -> {
                    // This matches the soft-keyboard delete branch, so both keyboards send the
                    // same DEL character.
                    onInput("\u007F") // ASCII DEL (Delete char)
                    true
                }
                else -> false
            }
        } else {
            // KeyUp and other event types are never consumed.
            false
        }
    }}

    // Handler for soft keyboard input
    val handleValueChange = remember(onInput) { { newValue: TextFieldValue ->
        val oldText = textFieldValue.text
        val newText = newValue.text
        
        // Since the field is reset to empty, oldText is normally "" and all new text is forwarded.
        // For example, "" to "ab" sends "ab".
        if (newText.length > oldText.length) {
            // Text added (e.g., user typed or IME inserted)
            val addedText = newText.substring(oldText.length)
            // A multi-character IME commit is forwarded as one string.
            onInput(addedText)
        } else if (newText.length < oldText.length) {
            // Text deleted (soft keyboard backspace)
            onInput("\u007F") // ASCII DEL (Delete char)
        }
        
        // Reset the backing value for the next input event
        textFieldValue = TextFieldValue("")
    }}

    // Hidden BasicTextField to capture IME input
    BasicTextField(
        value = textFieldValue,
        onValueChange = handleValueChange,
        modifier = modifier
            .size(1.dp) // Keep it tiny and invisible
            .focusRequester(focusRequester)
            .onPreviewKeyEvent(handleKeyEvent),
        textStyle = textStyle,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
    )
}
