package com.galdato.terminal.core

/**
 * Direction of an arrow key, as handed to TerminalInputCapture's onArrowKey.
 */
enum class ArrowDirection {
    LEFT,
    RIGHT,
    UP,
    DOWN,
}
