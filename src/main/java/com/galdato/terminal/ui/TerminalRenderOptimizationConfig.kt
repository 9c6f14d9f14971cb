/*
 * Holds render tuning values, a row batch capacity of 200 and zero content padding by default,
 * marked @Immutable so Compose can treat instances as stable.
 */
package com.galdato.terminal.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.dp

@Immutable
data class TerminalRenderOptimizationConfig(
    val cacheRowBatchCapacity: Int = 200,
    val contentPadding: PaddingValues = PaddingValues(0.dp)
)
