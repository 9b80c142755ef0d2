/*
 * Sends the SDK's log lines and analytics events to android.util.Log. LoggerImpl maps each Logger
 * method to a log level. SdkLog and Analytics format a message and hand it to the Logger they are
 * given. SayKitLog, EventTracker and PartnerAnalytics get their logger or analytics from
 * ServiceLocator on each call, so they work only after an SdkComponents has been created.
 * Analytics keeps no state, and each event becomes one info line.
 */
package pellevan.saykit.ads

import android.util.Log

interface Logger {
    fun log(message: String)
    fun log(message: String, error: Throwable?)
    fun info(message: String)
    fun warn(message: String)
    fun logDebug(message: String)
}

interface DefaultLogger : Logger

/** Writes every SDK log line to android.util.Log under the tag "SayKit". */
class LoggerImpl : DefaultLogger {
    /**
     * The plain overload and logDebug both write at debug level. Only the overload with an error
     * writes at error level, and it appends the throwable's stack trace.
     */
    override fun log(message: String) { Log.d(TAG, message) }
    override fun log(message: String, error: Throwable?) { Log.e(TAG, message, error) }
    override fun info(message: String) { Log.i(TAG, message) }
    override fun warn(message: String) { Log.w(TAG, message) }
    override fun logDebug(message: String) { Log.d(TAG, message) }

    companion object {
        const val TAG = "SayKit"
    }
}

object SayKitLog {
    /**
     * Reads ServiceLocator.logger on each call, so it throws UninitializedPropertyAccessException
     * until an SdkComponents has set ServiceLocator.components.
     */
    @JvmStatic
    fun log(message: String) = ServiceLocator.logger.log(message)
}

object SdkLog {
    fun log(logger: Logger, tag: String, method: String, details: String?, error: Throwable? = null) {
        // For tag "Ads", method "load" and details "id=3" the message is "[Ads][load] id=3". Null
        // details leave just "[Ads][load]", with no trailing space.
        val message = "[$tag][$method]" + (details?.let { " $it" } ?: "")
        // A non-null error picks the two-argument log, which LoggerImpl writes at error level
        // instead of debug.
        if (error == null) logger.log(message) else logger.log(message, error)
    }

    /** Java form: the trailing int is Kotlin's default-argument mask; the masked arguments hold their defaults. */
    @JvmStatic
    fun log(logger: Logger, tag: String, method: String, details: String?, error: Throwable?, mask: Int) =
        log(logger, tag, method, details, error)
}

/**
 * DebugAnalytics.isEnabled compares levels in this declaration order, from Verbose lowest to Error
 * highest.
 */
enum class LogLevel { Verbose, Debug, Info, Warning, Error }

/**
 * The SDK's analytics: every event is written to the log with its name and each value that is set.
 */
open class Analytics(private val logger: Logger) {

    fun track(
        name: String,
        level: LogLevel? = null,
        immediate: Boolean = false,
        message: String? = null,
        from: String? = null,
        to: String? = null,
        value: Long = 0L,
        value2: Long = 0L,
        value3: Long = 0L,
        details: String? = null,
        extraDetails: String? = null,
        extra: String? = null,
        extra2: String? = null,
        interstitial: Int = 0,
        rewarded: Int = 0,
    ) {
        // takeIf turns each default into null, filterValues then drops it, and linkedMapOf keeps
        // the parameter order. So track("show", value = 5, rewarded = 0) logs "[Analytics] show
        // {value=5}". An explicit false, 0 or null is dropped the same way as an omitted one.
        val values = linkedMapOf(
            "level" to level, "immediate" to immediate.takeIf { it }, "message" to message, "from" to from, "to" to to,
            "value" to value.takeIf { it != 0L }, "value2" to value2.takeIf { it != 0L }, "value3" to value3.takeIf { it != 0L },
            "details" to details, "extraDetails" to extraDetails, "extra" to extra, "extra2" to extra2,
            "interstitial" to interstitial.takeIf { it != 0 }, "rewarded" to rewarded.takeIf { it != 0 },
        ).filterValues { it != null }
        logger.info("[Analytics] $name $values")
    }

    /**
     * Widens the three counts to Long. As in track, any count that is zero is left out of the
     * logged map.
     */
    fun trackEvent(name: String, value: Int, value2: Int, value3: Int, details: String?, extraDetails: String?) =
        track(name, value = value.toLong(), value2 = value2.toLong(), value3 = value3.toLong(), details = details, extraDetails = extraDetails)

    /**
     * These static forms pass every argument through to the instance methods as given and do not
     * read the mask. A Java caller therefore supplies the default value itself for any argument it
     * leaves unset.
     */
    companion object {
        /** Java form of [track]: the trailing int is Kotlin's default-argument mask. */
        @JvmStatic
        fun track(
            analytics: Analytics, name: String, level: LogLevel?, immediate: Boolean, message: String?, from: String?, to: String?,
            value: Long, value2: Long, value3: Long, details: String?, extraDetails: String?, extra: String?, extra2: String?, mask: Int,
        ) = analytics.track(name, level, immediate, message, from, to, value, value2, value3, details, extraDetails, extra, extra2)

        // Makes the same call as the static track above, with the same arguments and mask.
        @JvmStatic
        fun trackWithDefaults(
            analytics: Analytics, name: String, level: LogLevel?, immediate: Boolean, message: String?, from: String?, to: String?,
            value: Long, value2: Long, value3: Long, details: String?, extraDetails: String?, extra: String?, extra2: String?, mask: Int,
        ) = track(analytics, name, level, immediate, message, from, to, value, value2, value3, details, extraDetails, extra, extra2, mask)

        @JvmStatic
        fun trackEvent(analytics: Analytics, name: String, value: Int, value2: Int, value3: Int, details: String?, extraDetails: String?, mask: Int) =
            analytics.trackEvent(name, value, value2, value3, details, extraDetails)

        // Kotlin-only shortcut that sets just the message, the from/to pair and the two counts.
        // Every other field keeps track's default and so stays out of the log.
        fun send(
            analytics: Analytics, name: String, message: String? = null, interstitial: Int = 0, rewarded: Int = 0,
            from: String? = null, to: String? = null,
        ) = analytics.track(name, message = message, from = from, to = to, interstitial = interstitial, rewarded = rewarded)
    }
}

/** Analytics whose debug-level events are sent only from [minLevel] up. */
open class DebugAnalytics(logger: Logger) : Analytics(logger) {
    var minLevel: LogLevel = LogLevel.Info

    /**
     * With the default minLevel of Info this is true for Info, Warning and Error and false for
     * Verbose and Debug. The name is not consulted.
     */
    fun isEnabled(name: String, level: LogLevel): Boolean = level >= minLevel
}

/**
 * Keeps the FirebaseAnalytics instance as a property. Events still go through the inherited track,
 * which only writes to the log.
 */
class FirebaseAnalyticsService(logger: Logger, val firebaseAnalytics: com.google.firebase.analytics.FirebaseAnalytics) : DebugAnalytics(logger)

object EventTracker : Tracker {
    /**
     * With no other values set, the logged line is "[Analytics] <name> {}".
     */
    fun track(name: String) = ServiceLocator.analytics.track(name)
}

object PartnerAnalytics {
    fun logEvent(name: String) = ServiceLocator.logger.log("[PartnerAnalytics][logEvent] name=$name")
}

/** The JSON object of the given pairs, as the string the analytics payloads carry. */
fun payloadOf(vararg pairs: Pair<String, Any?>): String =
    com.google.gson.JsonObject().apply { pairs.forEach { (key, value) -> add(key, JsonUtil.gson.toJsonTree(value)) } }.toString()

/**
 * Spreads the bid states into payloadOf, where JsonUtil.gson turns each one into a JSON tree under
 * its serialized names, enabled and loader.
 */
fun statePayloadOf(vararg pairs: Pair<String, BidState?>): String = payloadOf(*pairs)
