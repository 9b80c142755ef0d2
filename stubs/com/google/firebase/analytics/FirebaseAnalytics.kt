// Stand-in for Firebase Analytics, which can't be had here: it writes each logged event to the log instead of sending it.
package com.google.firebase.analytics

import android.os.Bundle
import android.util.Log

class FirebaseAnalytics {
    fun logEvent(name: String, params: Bundle?) {
        Log.i("FirebaseAnalytics", "logEvent $name ${params?.keySet()?.associateWith { params.getString(it) }}")
    }
}
