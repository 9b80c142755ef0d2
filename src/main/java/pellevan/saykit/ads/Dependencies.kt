/*
 * Declares the narrow views of the SDK hub that each subsystem takes. Marker interfaces have no
 * members, and the others list the components a subsystem reads, such as loggers, analytics,
 * coroutine scopes and dispatchers. A class that takes one of these sees only the members listed
 * in it.
 */
package pellevan.saykit.ads

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.CoroutineScope
import com.google.gson.Gson

// The dependency types that the SDK's classes take; SdkComponents implements each of them.

interface ChunkTrackingSource

interface ChunkTrackingHost {
    val sessionInfo: SessionInfo
    val config: AdConfig
    val chunkState: ChunkStateProvider
    val analytics: Analytics
    val trackerHost: TrackerHost
}

interface ChunkStateProvider

interface TrackerHost

interface DeviceStateApi

interface DeviceStateDependencies {
    val systemMonitor: SystemMonitor
    val analytics: Analytics
}

interface JwtSignerHost

interface JwtSignerSource {
    val logger: Logger
}

interface DeviceIdSource

/**
 * The widest of these views: storage, scope, config stores, the loader factory, id and impression
 * helpers, and two time sources.
 */
interface SdkContext {
    val logger: Logger
    val storage: StorageComponents
    val eventTracker: Analytics
    val analytics: Analytics
    val scope: CoroutineScope
    val configStore: RemoteConfigHolder
    val loaderFactory: LoaderFactory
    val mediationHost: MediationHostImpl
    val runtimeConfig: RuntimeConfig
    val idGenerator: IdGenerator
    val impressionDataProvider: ImpressionDataProvider
    val currentDuration: CurrentDuration
    val timeDiffer: AppClock

    /**
     * Delegates to FlagParser, so only 1 is on; null, 0 or any other number is off.
     */
    fun isFlagEnabled(value: Int?): Boolean = FlagParser.parse(value)
}

interface ReporterSource

interface ReporterContext {
    val config: AdConfig
    val eventTracker: Analytics
}

interface TikTokRevenueHost

interface TikTokRevenueSource {
    val preferences: SharedPreferences
    val gson: Gson
}

/**
 * Combines the analytics, coroutine scope and Android context that mediation code needs.
 */
interface MediationHost {
    val analytics: Analytics
    val scope: CoroutineScope
    val context: Context
}

/** The hub that the mediation config store delegates to. */
typealias MediationHostImpl = SdkComponents

interface TikTokDependencies {
    val tracker: Tracker
    val logger: Logger
    val analytics: Analytics
    val dispatchers: DispatcherProvider
    val revenueStore: RevenueStore
    val runtimeConfig: RuntimeConfig
    val coroutineScope: CoroutineScope
    val countryCode: CountryCodeProvider
    val remoteConfig: ComponentHolder
}

interface AppUpdateDependencies {
    val dispatchers: DispatcherProvider
    val activityTracker: ActivityTracker
    val logger: Logger
}

interface NotificationDependencies {
    val logger: Logger
    val dispatchers: DispatcherProvider
    val notificationDao: pellevan.saykit.feature.notification.db.NotificationDao
}
