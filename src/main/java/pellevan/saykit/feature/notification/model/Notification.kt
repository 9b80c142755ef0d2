package pellevan.saykit.feature.notification.model

/** A local notification, one row of the notifications table. */
data class Notification(
    val id: String,
    val title: String,
    val message: String?,
    val deeplink: String?,
    val icon: String?,
    val recurring: Boolean,
    val triggerType: String,
    val trigger: String,
    val addedAt: Long,
    val lastTriggerTime: Long?,
    val nextTriggerTime: Long?,
)
