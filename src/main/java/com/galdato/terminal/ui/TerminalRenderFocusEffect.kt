/*
 * Calls the focus request callback only when enabled; otherwise does nothing.
 */
package com.galdato.terminal.ui

fun terminalRenderFocusEffect(
    enabled: Boolean,
    onRequestFocus: () -> Unit
) {
    if (enabled) {
        onRequestFocus()
    }
}
