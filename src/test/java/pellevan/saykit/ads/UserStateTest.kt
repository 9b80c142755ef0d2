/*
 * Tests how UserStateService sends the ping events named in the ping_events setting for level
 * completions, attempts, ad time and second launches, with a TestClock setting the gap between
 * sessions. The counts carry over to a new components instance built on the same clock.
 */
package pellevan.saykit.ads

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserStateTest {
    private val clock = TestClock()

    @After
    fun restoreConfig() = resetConfig()

    private fun sent(vararg names: String) = names.map { events(it).size }

    @Test
    fun pingEventsAreSentOnceOrRepeatedlyAndSurviveAReload() {
        // The list mixes spaced and unspaced commas; every_2 is the only repeating entry.
        setConfig("""{"settings":{"ping_events":"level_completed_1, level_completed_2,level_completed_every_2,level_attempt_1,ad_time_1,second_launch_6,second_launch_24"}}""")
        newComponents(clock)
        UserStateService.onLevelCompleted(2)
        UserStateService.onAttempt()
        UserStateService.onAdTimeSpent(50)
        UserStateService.onAdTimeSpent(30)
        clock.now += 3 * 3_600_000L
        UserStateService.onSessionStarted()

        newComponents(clock)
        UserStateService.onLevelCompleted(2)
        UserStateService.onAttempt()
        // every_2 is the only entry expected twice, and the once-only entries are not sent again
        // after the reload.
        assertEquals(listOf(1, 1, 2, 1, 1, 1, 1), sent("level_completed_1", "level_completed_2", "level_completed_every_2", "level_attempt_1", "ad_time_1", "second_launch_6", "second_launch_24"))
        assertEquals(0, sent("level_completed_0", "level_attempt_2").sum())
    }

    @Test
    fun branchesOfTheRules() {
        // disable_settings_ping_events turns the setting's pings off, so level_completed_1 is not
        // sent.
        setConfig("""{"settings":{"ping_events":"second_launch_6,level_completed_1"},"runtime":{"disable_settings_ping_events":1}}""")
        newComponents(clock)
        UserStateService.onLevelCompleted(1)
        assertTrue(events("level_completed_1").isEmpty())

        setConfig("""{"settings":{"ping_events":"second_launch_6,level_completed_1"}}""")
        newComponents(clock)
        clock.now += 1_800_000L
        UserStateService.onSessionStarted()
        clock.now += 30 * 3_600_000L
        UserStateService.onSessionStarted()
        // Neither session start sends second_launch_6.
        assertTrue(events("second_launch_6").isEmpty())
    }
}
