/*
 * Mutable builder whose fields start at the same defaults as TerminalRenderOptimizationConfig; set
 * the fields, then call build.
 */
package com.galdato.terminal.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.dp

class TerminalRenderOptimizationConfigBuilder {
    var cacheRowBatchCapacity: Int = 200
    var contentPadding: PaddingValues = PaddingValues(0.dp)

    /**
     * Each call makes a new config from the current field values, so later changes to the builder
     * leave earlier results unchanged.
     */
    fun build(): TerminalRenderOptimizationConfig {
        return TerminalRenderOptimizationConfig(
            cacheRowBatchCapacity = cacheRowBatchCapacity,
            contentPadding = contentPadding
        )
    }
}
