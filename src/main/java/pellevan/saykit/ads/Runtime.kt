/*
 * Gives the SDK a shared clock, its dispatchers and the foreground Activity. AppClock reads wall
 * time once per call, and CurrentDuration reads it again on each access as a Duration since the
 * epoch. ActivityTracker keeps the resumed Activity in a StateFlow that awaitNotNull can wait on.
 */
package pellevan.saykit.ads

import android.app.Activity
import android.app.Application
import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

/** The SDK's one clock: wall time in milliseconds, also read as a Duration since the epoch. */
open class AppClock {
    /**
     * This method is open, and currentDuration and getDiff both read through it, so overriding it
     * changes all three.
     */
    open fun getNowMillis(): Long = System.currentTimeMillis()

    val timeSource: AppClock get() = this

    val currentDuration = CurrentDuration(this)

    /**
     * start must count from the same epoch as currentDuration.value. For a start of 1 000 ms and a
     * current time of 1 500 ms, the result is 500 ms.
     */
    fun getDiff(start: Duration): Duration = currentDuration.value - start
}

class CurrentDuration(private val clock: AppClock) {
    val value: Duration get() = clock.getNowMillis().milliseconds
}

interface DispatcherProvider

abstract class ComponentsProvider {
    @JvmField
    val mainDispatcher: Lazy<MainCoroutineDispatcher> = lazy { Dispatchers.Main }
}

class DispatcherProviderImpl : ComponentsProvider(), DispatcherProvider {
    /** The context that database work runs on. */
    @JvmField
    val contextFlow = MutableStateFlow<CoroutineContext>(Dispatchers.IO)
}

/** Follows the Activity in the foreground, fed by the Application's activity callbacks. */
class ActivityTracker : Application.ActivityLifecycleCallbacks {
    private val activity = MutableStateFlow<Activity?>(null)
    val currentActivity: StateFlow<Activity?> = activity

    override fun onActivityResumed(activity: Activity) { this.activity.value = activity }
    /**
     * compareAndSet clears the value only if this Activity is still the stored one. So a late
     * pause of A, arriving after B has resumed, leaves B in place.
     */
    override fun onActivityPaused(activity: Activity) { this.activity.compareAndSet(activity, null) }
    override fun onActivityDestroyed(activity: Activity) { this.activity.compareAndSet(activity, null) }
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
}

/**
 * Returns at once if a value is already set; otherwise it suspends until the first non-null value
 * arrives.
 */
suspend fun <T : Any> StateFlow<T?>.awaitNotNull(): T = filterNotNull().first()
