package pellevan.saykit.ads

import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** The analytics events written to the log under the given name, each as its map of values. */
fun events(name: String): List<String> =
    ShadowLog.getLogsForTag(LoggerImpl.TAG).map { it.msg }.filter { it.startsWith("[Analytics] $name ") }

fun newComponents(clock: AppClock = AppClock()) = SdkComponents(RuntimeEnvironment.getApplication(), clock)

/** A clock that the test moves by hand. */
class TestClock(var now: Long = 1_000_000L) : AppClock() {
    override fun getNowMillis(): Long = now
}
