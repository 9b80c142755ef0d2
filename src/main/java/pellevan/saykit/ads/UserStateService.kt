/*
 * Counts player progress (completed levels, attempts, sessions, seconds spent in ads) in UserPrefs
 * and sends named analytics events only when the name is in the remote ping_events list.
 * loadState, run when the object is first used, reads the disable flag, the stored counters and
 * the set of sent events, and then calls loadRemoteEvents, which parses threshold numbers out of
 * the event names. The on* hooks update a counter and call sendEventOnce, which sends repeatable
 * events every time and sends other events once, saving the sent set as JSON. Playtime events come
 * from a timer coroutine started by the first session of each process.
 */
package pellevan.saykit.ads

import android.os.Bundle
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.Duration
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes

object UserStateService {
    /**
     * When false, each on* hook except onPlaytimeReached returns at once; only loadState sets it.
     */
    private var enabled = false
    private var levelCount = 0
    private var attemptCount = 0
    private var sessionCount = 0
    private var adSpentSeconds = 0
    /**
     * Names allowed by remote config; sendEventOnce drops any name that is not listed here.
     */
    private var remoteEvents = mutableListOf<String>()
    /**
     * Names of once-only events already sent, stored as JSON under SENT_EVENTS_KEY so they survive
     * restarts.
     */
    private var sentEventsState = SentEventsState()

    private val levelCompletedEvery = mutableListOf<Int>()
    private val sessionDayThresholds = mutableListOf<Int>()
    private val adTimeThresholds = mutableListOf<Int>()
    private val levelAttemptEvery = mutableListOf<Int>()

    /**
     * Threshold numbers taken from ptime_ names (minutes) and second_launch_ names (hours).
     */
    private var ptimeEvents: List<Int> = emptyList()
    private var secondLaunchEvents: List<Int> = emptyList()

    private const val MIN_LEVEL_COUNT_KEY = "SAYKIT_US_MIN_LEVEL_COUNT"

    private const val ATTEMPT_COUNT_KEY = "SAYKIT_US_ATTEMPT_COUNT"

    private const val AD_SPENT_SECONDS_KEY = "SAYKIT_US_AD_SPENT_SECONDS"

    private const val START_SESSION_COUNT_KEY = "SAYKIT_US_START_SESSION_COUNT"

    private const val SENT_EVENTS_KEY = "SAYKIT_US_SENT_EVENTS"

    private const val TUTORIAL_FINISH_KEY = "SAYKIT_US_G_TUTORIAL_FINISH"

    init {
        loadState()
    }

    fun loadRemoteEvents() {
        // Spaces are stripped so that a list such as "a, b" still matches the exact event names.
        val pingEvents = RemoteConfigHolder.current().settings.ping_events.replace(" ", "")
        remoteEvents = pingEvents.split(',').toMutableList()
        // A reload starts the thresholds over, so no event is counted twice.
        levelCompletedEvery.clear()
        levelAttemptEvery.clear()
        sessionDayThresholds.clear()
        adTimeThresholds.clear()
        SayKitLog.log("UserStateService: remoteEvents:$pingEvents")

        ptimeEvents = EventNameParser.numbersWithPrefix(remoteEvents, "ptime_")
        secondLaunchEvents = EventNameParser.numbersWithPrefix(remoteEvents, "second_launch_")

        // For example, "level_completed_every_5" splits into level, completed, every, 5 and adds
        // 5; "session_day_3" adds 3 days; "ad_time_10" adds 10 minutes.
        for (i in remoteEvents.indices) {
            val parts = remoteEvents[i].split('_')
            if (parts.size < 3) continue

            if (parts[0] == "level" && parts[1] == "completed" && parts[2] == "every") {
                levelCompletedEvery.add(parts[3].toInt())
            }

            if (parts[0] == "level" && parts[1] == "attempt" && parts[2] == "every") {
                levelAttemptEvery.add(parts[3].toInt())
            }

            if (parts[0] == "session" && parts[1] == "day") {
                sessionDayThresholds.add(parts[2].toInt())
            }

            if (parts[0] == "ad" && parts[1] == "time") {
                adTimeThresholds.add(parts[2].toInt())
            }
        }
    }

    fun loadState() {
        // Any value other than 1 enables tracking.
        enabled = RemoteConfigHolder.current().runtime.disable_settings_ping_events != 1
        // While disabled, the counters, the sent set and the remote list stay unloaded.
        if (!enabled) return

        attemptCount = UserPrefs.getInt(ATTEMPT_COUNT_KEY)

        adSpentSeconds = UserPrefs.getInt(AD_SPENT_SECONDS_KEY)

        sessionCount = UserPrefs.getInt(START_SESSION_COUNT_KEY)

        levelCount = UserPrefs.getInt(MIN_LEVEL_COUNT_KEY)

        val sentEventsStateJson = synchronized(UserPrefs) {
            (UserPrefs.values[SENT_EVENTS_KEY] as String?) ?: ""
        }
        // JSON that cannot be parsed falls back to a new SentEventsState, so once-only events
        // could be sent again.
        sentEventsState = try {
            JsonSerializer.fromJson(sentEventsStateJson, object : TypeToken<SentEventsState>() {}.type)
        } catch (e: Throwable) {
            SentEventsState()
        }

        loadRemoteEvents()
        SayKitLog.log("UserStateService: SentEvents: $sentEventsStateJson")
    }

    fun onLevelCompleted(level: Int) {
        if (!enabled) return
        // Every level from the stored count through level is reported, so skipped levels still
        // fire. For example, stored 3 and level=5 gives 3, 4 and 5. When level is below the stored
        // count, the range is empty but the count is still lowered to level.
        for (i in levelCount..level) {
            sendEventOnce("level_completed_$i", false)
        }
        levelCount = level
        // The stored count follows level even when it goes down, so later calls start their range
        // from there.
        UserPrefs.putInt(MIN_LEVEL_COUNT_KEY, level)

        // "Every" events are repeatable and fire each time level is a multiple, for example at 5,
        // 10 and 15 for every_5.
        for (i in levelCompletedEvery.indices) {
            if (level % levelCompletedEvery[i] == 0) sendEventOnce("level_completed_every_${levelCompletedEvery[i]}", true)
        }
    }

    fun onSessionStarted() {
        if (!enabled) return
        // The counter stops short of Int.MAX_VALUE, and no session events are sent once it reaches
        // that limit.
        if (sessionCount > Int.MAX_VALUE - 5) return
        sessionCount++
        UserPrefs.putInt(START_SESSION_COUNT_KEY, sessionCount)

        sendEventOnce("session_started_$sessionCount", false)

        // Playtime events are scheduled only once per process
        val playtimeTracker = ServiceLocator.playtimeTracker.value as PlaytimeTrackerImpl
        // Locking the tracker ensures that only one timer is started, even if sessions start on
        // several threads.
        synchronized(playtimeTracker) {
            if (!playtimeTracker.started) {
                playtimeTracker.started = true
                // For example, ptime values 30, 10 and 10 become 10 and 30: the coroutine waits 10
                // minutes, then 20 more, timed from this process's first session.
                val thresholds = ptimeEvents.distinct().sorted().toMutableList()
                if (thresholds.isNotEmpty()) {
                    playtimeTracker.dependencies.scope().launch {
                        var elapsed = 0
                        for (threshold in thresholds) {
                            delay((threshold - elapsed).minutes)
                            elapsed = threshold
                            onPlaytimeReached(threshold)
                        }
                    }
                }
            }
        }

        val playStartTime = (ServiceLocator.firstLaunchStore.value as FirstLaunchStoreImpl).firstLaunchTime()
        // Day and second-launch events are skipped while no first launch time is recorded.
        if (playStartTime != Duration.ZERO) {
            for (daysCount in sessionDayThresholds) {
                // For example, with a first launch 3 days ago, session_day_1 and session_day_3
                // fire, but session_day_7 does not.
                if (ServiceLocator.clock.value.timeSource.currentDuration.value - playStartTime >= daysCount.days) {
                    sendEventOnce("session_day_$daysCount", false)
                }
            }

            val playTime = ServiceLocator.clock.value.timeSource.currentDuration.value
            val launchHours = if (playStartTime == Duration.ZERO) {
                emptyList<Int>()
            } else {
                val sinceFirstLaunch = playTime - playStartTime
                if (sinceFirstLaunch < SecondLaunchConfig.minInterval) {
                    emptyList<Int>()
                } else {
                    // Every hours value at or above the elapsed time fires. For example, 5 hours
                    // after first launch, values 3, 6 and 24 give 6 and 24, each only once.
                    secondLaunchEvents.filter { sinceFirstLaunch <= it.hours }
                }
            }
            for (hours in launchHours) {
                sendEventOnce("second_launch_$hours", false)
            }
        }
    }

    fun onAttempt() {
        if (!enabled) return
        if (attemptCount > Int.MAX_VALUE - 5) return
        attemptCount++
        UserPrefs.putInt(ATTEMPT_COUNT_KEY, attemptCount)
        sendEventOnce("level_attempt_$attemptCount", false)

        for (i in levelAttemptEvery.indices) {
            if (attemptCount % levelAttemptEvery[i] == 0) sendEventOnce("level_attempt_every_${levelAttemptEvery[i]}", true)
        }
    }

    fun onAdTimeSpent(spentSeconds: Int) {
        if (!enabled) return
        var seconds = spentSeconds
        // Each call adds between 0 and 40 seconds.
        if (seconds > 40) seconds = 40
        if (seconds < 0) seconds = 0
        // The call is skipped when adding would bring the total within 5 of Int.MAX_VALUE.
        if (Int.MAX_VALUE - adSpentSeconds < seconds + 5) return
        adSpentSeconds += seconds
        UserPrefs.putInt(AD_SPENT_SECONDS_KEY, adSpentSeconds)

        for (i in adTimeThresholds.indices) {
            // Thresholds are in minutes, so ad_time_2 fires once the total reaches 120 seconds;
            // the sent set keeps it from firing again.
            if (adSpentSeconds >= adTimeThresholds[i] * 60) sendEventOnce("ad_time_${adTimeThresholds[i]}", false)
        }
    }

    // Repeatable events are sent every time, others only once and remembered
    @Synchronized
    fun sendEventOnce(name: String, repeatable: Boolean) {
        // @Synchronized makes the check, add and save of the sent set run as one step across
        // callers.
        if (!remoteEvents.contains(name)) return
        if (repeatable) {
            sendEvent(name)
            return
        }
        if (!sentEventsState.sentEvents.contains(name)) {
            // The name is recorded before sending, and the whole set is saved again after each new
            // name.
            sentEventsState.sentEvents.add(name)
            sendEvent(name)
            val sentEventsStateJson = JsonSerializer.toJson(sentEventsState, object : TypeToken<SentEventsState>() {}.type)
            UserPrefs.putString(SENT_EVENTS_KEY, sentEventsStateJson)
            SayKitLog.log("UserStateService: Events JSON: $sentEventsStateJson")
        }
    }

    /**
     * Sends directly to Firebase, partner analytics and EventTracker, bypassing both the remote
     * list and the sent set.
     */
    fun sendEvent(name: String) {
        SayKitLog.log("UserStateService: SendEvent: $name")
        val bundle = Bundle()
        bundle.putString("extra", "")
        (ServiceLocator.analytics as FirebaseAnalyticsService).firebaseAnalytics.logEvent(name, bundle)
        PartnerAnalytics.logEvent(name)
        EventTracker.track(name)
    }

    /**
     * Called by the playtime timer; it goes through sendEventOnce, so each ptime event is sent at
     * most once.
     */
    fun onPlaytimeReached(minutes: Int) {
        sendEventOnce("ptime_$minutes", false)
    }
}
