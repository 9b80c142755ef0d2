package pellevan.saykit

/** The host's callback for the push token: the token, or "" when there is none. */
fun interface SayKitNotificationTokenReceivedCallback {
    fun onTokenReceived(token: String)
}
