package com.fennelin.common.firebase

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.fennelin.domain.usecases.general.SaveToken
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.android.inject
import timber.log.Timber

/**
 * For receiving messages from FCM
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {
    private val saveToken: SaveToken by inject()

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        Timber.d("New token $token")

        // Each new token is handed to SaveToken; the subscription is not kept, so nothing cancels
        // it. A failed save is only logged.
        saveToken.execute(token).observeOn(Schedulers.io()).subscribe({}, { Timber.e(it, "Fail to save token") })
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Timber.d("Message received from ${remoteMessage.from}")

        super.onMessageReceived(remoteMessage)

        // Only a notification payload's body is logged; data-only messages log just the sender.
        remoteMessage.notification?.let {
            Timber.d("Message Notification Body: ${it.body}")
        }
    }
}
