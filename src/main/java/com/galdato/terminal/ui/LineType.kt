/*
 * Four line styles, ranging from no line through light and heavy to double.
 */
package com.galdato.terminal.ui

enum class LineType {
    NONE,
    LIGHT,
    HEAVY,
    DOUBLE,
}
