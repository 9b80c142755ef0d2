// Stand-in for Firebase Cloud Messaging, which can't be had here: it hands out one token per install,
// kept in its own preferences, and fails as the real one does when the device has no network.
package com.google.firebase.messaging

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import java.io.IOException
import java.util.UUID

class FirebaseMessaging private constructor(private val context: Context) {

    fun getToken(onSuccess: (String) -> Unit, onFailure: (Exception) -> Unit) {
        Handler(Looper.getMainLooper()).post {
            val connectivity = context.getSystemService(ConnectivityManager::class.java)
            @Suppress("DEPRECATION")
            if (connectivity?.activeNetworkInfo?.isConnected != true) {
                onFailure(IOException("SERVICE_NOT_AVAILABLE"))
            } else {
                val prefs = context.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE)
                val token = prefs.getString("token", null) ?: UUID.randomUUID().toString().also { prefs.edit().putString("token", it).apply() }
                onSuccess(token)
            }
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context): FirebaseMessaging = FirebaseMessaging(context.applicationContext)
    }
}
