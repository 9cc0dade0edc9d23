// Stand-in for Firebase Cloud Messaging: no push server is here. Topic subscriptions are written to
// logcat, and the service's callbacks are called by whoever delivers a token or a message.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import com.google.android.gms.tasks.Task

class FirebaseMessaging private constructor() {
    /**
     * Completes at once here; FCM subscribes over the network, and that can fail.
     */
    fun subscribeToTopic(topic: String): Task<Void?> {
        Log.i("FirebaseMessaging", "subscribed to $topic")
        return Task.forResult(null)
    }

    companion object {
        @JvmStatic
        fun getInstance() = FirebaseMessaging()
    }
}

class RemoteMessage(val from: String?, body: String?) {
    val notification: Notification? = body?.let { Notification(it) }

    class Notification(val body: String?)
}

open class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    open fun onNewToken(token: String) {}

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}
}
