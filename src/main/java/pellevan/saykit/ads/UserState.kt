package pellevan.saykit.ads

import android.content.SharedPreferences
import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.milliseconds

/** The ping events already sent once, kept as JSON under SAYKIT_US_SENT_EVENTS. */
class SentEventsState(val sentEvents: MutableList<String> = mutableListOf())

object EventNameParser {
    /** The numbers of the events named prefix + number, e.g. "ptime_5" gives 5. */
    fun numbersWithPrefix(names: List<String>, prefix: String): List<Int> =
        names.filter { it.startsWith(prefix) }.mapNotNull { it.removePrefix(prefix).toIntOrNull() }
}

object SecondLaunchConfig {
    val minInterval: Duration = 1.hours
}

interface PlaytimeTracker

/** Playtime events are scheduled once per process, on the SDK scope. */
class PlaytimeTrackerImpl(val dependencies: SdkComponents) : PlaytimeTracker {
    var started = false
}

interface FirstLaunchStore

/** The time of the app's first launch, recorded by the start; ZERO when unknown. */
class FirstLaunchStoreImpl(private val prefs: SharedPreferences, private val clock: AppClock) : FirstLaunchStore {
    fun recordIfAbsent() {
        if (!prefs.contains(KEY)) prefs.edit().putLong(KEY, clock.getNowMillis()).apply()
    }

    fun firstLaunchTime(): Duration = if (prefs.contains(KEY)) prefs.getLong(KEY, 0L).milliseconds else Duration.ZERO

    private companion object {
        const val KEY = "sk_first_launch_time"
    }
}
