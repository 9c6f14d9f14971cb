/*
 * Checks how KeyBarLayout places a left group and a right group in a 300 dp bar. With 100 dp on
 * the left, the 80 dp right group sits at the edge, at 300 - 80 = 220 dp.
 */
package com.galdato.terminal.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.assertLeftPositionInRootIsEqualTo
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.unit.dp
import org.junit.Rule
import org.junit.Test

class KeyBarLayoutTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun rightGroupSticksToTheEdgeWhenItFitsAndScrollsIntoViewWhenNot() {
        var leftWidth by mutableStateOf(100.dp)
        rule.setContent {
            KeyBarLayout(
                modifier = Modifier.width(300.dp),
                leftContent = { Box(Modifier.testTag("left").width(leftWidth).height(20.dp)) },
                rightContent = { Box(Modifier.testTag("right").width(80.dp).height(20.dp)) },
            )
        }
        rule.onNodeWithTag("left").assertLeftPositionInRootIsEqualTo(0.dp)
        rule.onNodeWithTag("right").assertLeftPositionInRootIsEqualTo(220.dp)

        // At 250 dp the two groups need 330 dp, so the right group follows the left at 250 dp.
        // Scrolling it into view moves everything 30 dp, putting the left group at -30 dp.
        leftWidth = 250.dp
        rule.onNodeWithTag("right").assertLeftPositionInRootIsEqualTo(250.dp)
        rule.onNodeWithTag("right").performScrollTo().assertLeftPositionInRootIsEqualTo(220.dp)
        rule.onNodeWithTag("left").assertLeftPositionInRootIsEqualTo((-30).dp)
    }
}
