/*
 * Renders small shared components in the light theme and checks their timing and text. The hold
 * button is driven with a manual clock, so time moves only by explicit steps and the hold length
 * is exact.
 */
package vn.talrilio.app.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import vn.talrilio.app.ui.theme.SentinelTheme

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ComponentsTest {
    @get:Rule val rule = createComposeRule()

    @Test fun holdToConfirmFiresOnlyAfterTheFullHold() {
        var fired = 0
        rule.setContent { SentinelTheme(false) { HoldToConfirmButton { fired++ } } }
        // From here the clock moves only on advanceTimeBy.
        rule.mainClock.autoAdvance = false
        val button = rule.onNodeWithContentDescription("Tôi cần giúp. Giữ nút 2 giây")
        button.performTouchInput { down(center) }
        rule.mainClock.advanceTimeBy(600)
        button.performTouchInput { up() }
        // Held for 600 ms, then released, then 3 seconds more: an early release must not fire
        // later.
        rule.mainClock.advanceTimeBy(3000)
        assertEquals(0, fired)
        button.performTouchInput { down(center) }
        // 2200 ms passes the 2-second hold named in the button's description, so it fires exactly
        // once.
        rule.mainClock.advanceTimeBy(2200)
        assertEquals(1, fired)
        button.performTouchInput { up() }
    }

    @Test fun countdownRingShowsTheRemainingTime() {
        rule.setContent { SentinelTheme(false) { CountdownRing(125, 180) } }
        // 125 of 180 seconds left reads as minutes and seconds: 125 = 2·60 + 5, so "2:05".
        rule.onNodeWithText("2:05").assertIsDisplayed()
        rule.onNodeWithContentDescription("Còn 125 giây").assertExists()
    }

    @Test fun quorumMeterShowsVotesAgainstQuorum() {
        // Held in state, so setting votes below recomposes the meter.
        var votes by mutableIntStateOf(2)
        rule.setContent { SentinelTheme(false) { QuorumMeter(votes, 3) } }
        rule.onNodeWithText("2/3 phiếu").assertIsDisplayed()
        // 2 votes of a quorum of 3 leaves 1 to go.
        rule.onNodeWithText("Cần thêm 1").assertIsDisplayed()
        votes = 3
        rule.onNodeWithText("3/3 phiếu").assertIsDisplayed()
        rule.onNodeWithText("Đủ số phiếu").assertIsDisplayed()
    }
}
