/*
 * Lays out two slot contents in one horizontally scrollable row. Both slots are measured at
 * unbounded width, and the row takes the larger of their summed width and the width offered by the
 * enclosing BoxWithConstraints. Left items pack from the start and right items are pushed toward
 * the end, so spare width becomes a gap between the groups and any overflow is reached by
 * scrolling.
 */
package com.galdato.terminal.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.MultiContentMeasurePolicy
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import kotlin.math.max

/**
 * Custom layout flow: [leftContent] + [rightContent] are scrollable when they exceed
 * the available width. If they fit, [leftContent] starts at the left edge and
 * [rightContent] occupies the right-most portion of the fixed area.
 *
 * @param modifier Modifier for the composable.
 * @param leftContent Composable for the left content.
 * @param rightContent Composable for the right content.
 */
@Composable
fun KeyBarLayout(
    modifier: Modifier = Modifier,
    leftContent: @Composable () -> Unit,
    rightContent: @Composable () -> Unit,
) {
    val scrollState = rememberScrollState()

    BoxWithConstraints(modifier = modifier) {
        // Read here rather than inside the measure policy, because horizontalScroll gives its
        // content an infinite max width, so the policy's own constraints cannot tell how wide the
        // visible area is.
        val availableWidth = constraints.maxWidth
        val contents = listOf(leftContent, rightContent)

        // Keyed on availableWidth because the policy captures it; without the key, a stale width
        // would be used after a resize.
        val measurePolicy = remember(availableWidth) {
            object : MultiContentMeasurePolicy {
                override fun MeasureScope.measure(
                    measurables: List<List<Measurable>>,
                    constraints: Constraints,
                ): MeasureResult {
                    // The outer list order matches contents: index 0 holds the left slot's
                    // children and index 1 the right slot's.
                    val leftMeasurables = measurables[0]
                    val rightMeasurables = measurables[1]

                    // Unbounded width lets each child take its natural width, while the height
                    // limits from the incoming constraints are kept.
                    val infiniteConstraints = constraints.copy(
                        minWidth = 0, maxWidth = Constraints.Infinity,
                    )

                    // Measure all children
                    val leftPlaceables = mutableListOf<Placeable>()
                    var leftTotalWidth = 0
                    // Starting from minHeight keeps the row at least that tall; the tallest child
                    // of either slot raises it.
                    var maxHeight = constraints.minHeight
                    for (measurable in leftMeasurables) {
                        val placeable = measurable.measure(infiniteConstraints)
                        leftPlaceables.add(placeable)
                        leftTotalWidth += placeable.width
                        if (placeable.height > maxHeight) maxHeight = placeable.height
                    }

                    val rightPlaceables = mutableListOf<Placeable>()
                    var rightTotalWidth = 0
                    for (measurable in rightMeasurables) {
                        val placeable = measurable.measure(infiniteConstraints)
                        rightPlaceables.add(placeable)
                        rightTotalWidth += placeable.width
                        if (placeable.height > maxHeight) maxHeight = placeable.height
                    }

                    val totalChildrenWidth = leftTotalWidth + rightTotalWidth
                    // Example: available 300, left 120 and right 80 give 300, leaving a 100 px
                    // gap; left 250 and right 100 give 350, which scrolls.
                    val finalWidth = max(totalChildrenWidth, availableWidth)

                    return layout(finalWidth, maxHeight) {
                        // Place leftContent at the start
                        var leftContentEnd = 0
                        for (p in leftPlaceables) {
                            // Integer halving centres each child vertically and puts an odd
                            // leftover pixel below; placeRelative mirrors x in right-to-left
                            // layouts.
                            p.placeRelative(
                                x = leftContentEnd,
                                y = (maxHeight - p.height) / 2,
                            )
                            leftContentEnd += p.width
                        }

                        // Place rightContent against the end, but never before the end of leftContent
                        var current = max(leftContentEnd, finalWidth - rightTotalWidth)
                        // With width 300 and a right total of 80, the group starts at 220; if the
                        // left group already ends past that, it starts there instead.
                        for (p in rightPlaceables) {
                            p.placeRelative(
                                x = current,
                                y = (maxHeight - p.height) / 2,
                            )
                            current += p.width
                        }
                    }
                }
            }
        }

        Layout(
            contents = contents,
            modifier = Modifier.horizontalScroll(scrollState),
            measurePolicy = measurePolicy,
        )
    }
}
