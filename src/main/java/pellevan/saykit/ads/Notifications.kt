/*
 * Lets coroutine code load, save and delete stored notifications. Each block class runs one DAO
 * call of a NotificationRepository when invoked with a scope. The suspend extensions at the end
 * call the repository's continuation-taking methods, each wrapped in a CallerContinuation
 * subclass. They use a value that comes back at once, or else suspend until that continuation is
 * resumed.
 */
package pellevan.saykit.ads

import android.app.Application
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CoroutineScope
import pellevan.saykit.feature.notification.model.Notification
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

interface NotificationStore

class AndroidModule(val application: Application)

/** Gets the push token from Firebase Messaging and hands it, or the error, to the given functions. */
class NotificationTokenProvider(private val application: Application) {
    fun subscribeToToken(onToken: (String?) -> Unit, onError: (Throwable) -> Unit) =
        FirebaseMessaging.getInstance(application).getToken(onToken, onError)
}

/**
 * completion is accepted but not stored. invoke returns every row that the repository's DAO holds.
 */
class NotificationLoadBlock(
    private val repository: NotificationRepository,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> List<Notification> {
    override suspend fun invoke(scope: CoroutineScope): List<Notification> = repository.notificationDao.getAll()
}

class NotificationSaveBlock(
    private val repository: NotificationRepository,
    private val notification: Notification,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Inserts the one notification given at construction.
     */
    override suspend fun invoke(scope: CoroutineScope) = repository.notificationDao.insert(notification)
}

class NotificationDeleteBlock(
    private val repository: NotificationRepository,
    private val id: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = repository.notificationDao.delete(id)
}

class NotificationSyncContinuation(caller: Continuation<Any?>) : CallerContinuation<Any?>(caller)

class NotificationSaveContinuation(caller: Continuation<Unit>) : CallerContinuation<Unit>(caller)

/**
 * If loadAll returns a value instead of the suspension marker, that value is used at once;
 * otherwise the caller waits for the continuation. The result is cast to List<Notification>
 * without a check.
 */
@Suppress("UNCHECKED_CAST")
suspend fun NotificationRepository.loadAll(): List<Notification> =
    suspendCoroutineUninterceptedOrReturn<Any?> { loadAll(NotificationSyncContinuation(it)) } as List<Notification>

/**
 * Returns Unit whether saveNotification completes at once or later.
 */
suspend fun NotificationRepository.save(notification: Notification): Unit =
    suspendCoroutineUninterceptedOrReturn { saveNotification(notification, NotificationSaveContinuation(it)) }

suspend fun NotificationRepository.delete(id: String) {
    // Uses the same Any?-typed continuation class as loadAll, and the delete's result is
    // discarded.
    suspendCoroutineUninterceptedOrReturn<Any?> { deleteNotification(id, NotificationSyncContinuation(it)) }
}
