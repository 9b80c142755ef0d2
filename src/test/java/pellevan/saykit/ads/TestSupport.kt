package pellevan.saykit.ads

import android.os.Looper
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The analytics events written to the log under the given name, each as its map of values. */
fun events(name: String): List<String> =
    ShadowLog.getLogsForTag(LoggerImpl.TAG).map { it.msg }.filter { it.startsWith("[Analytics] $name ") }

fun newComponents(clock: AppClock = AppClock()) = SdkComponents(RuntimeEnvironment.getApplication(), clock)

/** A clock that the test moves by hand. */
class TestClock(var now: Long = 1_000_000L) : AppClock() {
    override fun getNowMillis(): Long = now
}

/** Runs the block on the SDK scope, idling the main looper (the test thread) until it completes. */
@OptIn(ExperimentalCoroutinesApi::class)
fun <T> runOnScope(components: SdkComponents, block: suspend () -> T): T {
    val deferred = components.scope.async { block() }
    repeat(2000) {
        if (deferred.isCompleted) return deferred.getCompleted()
        idleMain()
        Thread.sleep(5)
    }
    error("the block did not complete")
}

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** Sets the remote config for one test; the default config comes back with [resetConfig]. */
fun setConfig(json: String) {
    ConfigStorage.current = JsonUtil.gson.fromJson(json, RuntimeConfig::class.java)
}

fun resetConfig() = setConfig(ConfigStorage::class.java.getResourceAsStream("/saykit_settings.json")!!.reader().readText())
