/*
 * Checks how AdChunkTracker turns chunk start, pause, continue, complete and fail calls into
 * analytics events, with a hand-moved TestClock supplying the times. Each test builds the tracker
 * from newComponents and matches the exact event text the SDK logs. Durations come out as whole
 * seconds in the value2 field, with the fraction dropped.
 */
package pellevan.saykit.ads

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChunkTrackingTest {
    private val clock = TestClock()

    /**
     * Reads the value2 field of each matching event, giving "0" when an event has none.
     */
    private fun seconds(name: String) = events(name).map { it.substringAfter("value2=", "0").substringBefore(",") }

    @Test
    fun startPauseContinueCompleteReportWholeSeconds() {
        val tracker = AdChunkTracker(newComponents(clock))
        tracker.reportChunkStarted("c1", 2, "high", "server")
        clock.now += 10_500
        tracker.reportChunkPaused("c1", 2, "high", "server")
        clock.now += 1_000
        // A second pause while already paused must add no event, and the same holds for the
        // repeated continue below.
        tracker.reportChunkPaused("c1", 2, "high", "server")
        clock.now += 4_000
        tracker.reportChunkContinued("c1", 2, "high", "server")
        tracker.reportChunkContinued("c1", 2, "high", "server")
        clock.now += 75_900
        // The state lives in the SDK's preferences, so a new start on the same app goes on with it.
        AdChunkTracker(newComponents(clock)).reportChunkCompleted("high", "server")

        assertEquals(listOf("[Analytics] chunk_started {value=2, details=c1, extraDetails=high, extra=server}"), events("chunk_started"))
        assertEquals(listOf("10"), seconds("chunk_paused"))
        assertEquals(listOf("5"), seconds("chunk_continued"))
        // 86 is the 10.5 s run before the pause plus the 75.9 s run after it, truncated; the 5 s
        // spent paused is left out.
        assertEquals(listOf("[Analytics] chunk_completed {value=2, value2=86, details=c1, extraDetails=high, extra=server}"), events("chunk_completed"))
    }

    @Test
    fun guardsDropEventsWithoutAStartedChunkOrPause() {
        val tracker = AdChunkTracker(newComponents(clock))
        tracker.reportChunkPaused("c1", 1, "p", "s")
        tracker.reportChunkCompleted("p", "s")
        tracker.reportChunkFailed("p", "s")
        tracker.reportChunkStarted("c1", 1, "p", "s")
        // Continuing a chunk that was never paused is dropped too.
        tracker.reportChunkContinued("c1", 1, "p", "s")
        assertTrue(events("chunk_paused").isEmpty() && events("chunk_completed").isEmpty() && events("chunk_failed").isEmpty())
        assertTrue(events("chunk_continued").isEmpty())
        clock.now += 90_900
        tracker.reportChunkFailed("p", "s")
        // The failure 90.9 s after the start is reported as 90.
        assertEquals(listOf("90"), seconds("chunk_failed"))
    }
}
