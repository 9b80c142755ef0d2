/*
 * Runs notification store work on a coroutine context taken from the dispatcher provider. Each
 * method reads the current context from DispatcherProviderImpl.contextFlow, then runs a load, save
 * or delete block under withContext, which suspends the caller until the block finishes. The
 * logger, dispatcher and DAO lookups are forwarded to SdkComponents.
 */
package pellevan.saykit.ads;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.BuildersKt;

import pellevan.saykit.feature.notification.db.NotificationDao;
import pellevan.saykit.feature.notification.model.Notification;

public final class NotificationRepository implements NotificationStore, NotificationDependencies {

    public final NotificationDependencies deps;

    public NotificationRepository(SdkComponents components) {
        this.deps = components;
    }

    @Override
    public Logger getLogger() {
        return deps.getLogger();
    }

    @Override
    public DispatcherProvider getDispatchers() {
        return deps.getDispatchers();
    }

    @Override
    public NotificationDao getNotificationDao() {
        return deps.getNotificationDao();
    }

    public Object loadAll(NotificationSyncContinuation continuation) {
        DispatcherProviderImpl impl = (DispatcherProviderImpl) deps.getDispatchers();
        // The context is read once per call, so a later change to contextFlow affects only later
        // calls.
        CoroutineContext context = impl.contextFlow.getValue();
        NotificationLoadBlock block = new NotificationLoadBlock(this, null);
        // Returns COROUTINE_SUSPENDED while suspended; otherwise the block's result comes back
        // directly.
        return BuildersKt.withContext(context, block, continuation);
    }

    public Object saveNotification(Notification notification, NotificationSaveContinuation continuation) {
        DispatcherProviderImpl impl = (DispatcherProviderImpl) deps.getDispatchers();
        CoroutineContext context = impl.contextFlow.getValue();
        NotificationSaveBlock block = new NotificationSaveBlock(this, notification, null);
        Object result = BuildersKt.withContext(context, block, continuation);
        // Any result that is not suspended is mapped to Unit, so save gives callers no value.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    public Object deleteNotification(String id, NotificationSyncContinuation continuation) {
        DispatcherProviderImpl impl = (DispatcherProviderImpl) deps.getDispatchers();
        CoroutineContext context = impl.contextFlow.getValue();
        NotificationDeleteBlock block = new NotificationDeleteBlock(this, id, null);
        // The id is handed to the delete block, which runs under the same context as load and
        // save.
        return BuildersKt.withContext(context, block, continuation);
    }
}
