package com.galdato.terminal.core

/**
 * One cell of the terminal grid: the character it shows.
 */
data class TerminalCell(
    val char: Char = ' ',
)
