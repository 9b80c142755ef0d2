package pellevan.saykit.example

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import pellevan.saykit.ads.SdkComponents

/** The host app's part, under Robolectric: start the SDK once from the Application and run a job. */
@RunWith(RobolectricTestRunner::class)
class HostExample {

    @Test
    fun startAndRunAJob() {
        val components = SdkComponents(RuntimeEnvironment.getApplication())
        components.chunkTracker.reportChunkStarted("chunk-1", 1, "high", "example")
        components.chunkTracker.reportChunkCompleted("high", "example")
        println("== SayKit log of the example host ==")
        ShadowLog.getLogsForTag("SayKit").forEach { println(it.msg) }
    }
}
