/*
 * Hands the focus request to the keyboard toggle callback, which decides when to call it.
 */
package com.galdato.terminal.ui

fun terminalRenderKeyboardEffect(
    onKeyboardToggleAvailable: (() -> Unit) -> Unit,
    onRequestFocus: () -> Unit
) {
    onKeyboardToggleAvailable(onRequestFocus)
}
