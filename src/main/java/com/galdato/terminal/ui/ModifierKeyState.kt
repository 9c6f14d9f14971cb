package com.galdato.terminal.ui

/**
 * Modifier key press state (Ctrl/Alt/Shift).
 */
data class ModifierKeyState(
    val ctrlPressed: Boolean = false,
    val altPressed: Boolean = false,
    val shiftPressed: Boolean = false,
)
