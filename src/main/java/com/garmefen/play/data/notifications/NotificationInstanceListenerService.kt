package com.garmefen.play.data.notifications

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService

class NotificationInstanceListenerService : FirebaseMessagingService() {
    private val TAG = NotificationInstanceListenerService::class.java.simpleName

    /**
     * Called by Firebase when the registration token changes; the token is not sent here, the
     * manager fetches it again and skips the upload when no user is signed in.
     */
    override fun onNewToken(newToken: String) {
        super.onNewToken(newToken)
        Log.d(TAG, "Refreshed token: $newToken")

        // If you want to send messages to this application instance or
        // manage this apps subscriptions on the server side, send the
        // Instance ID token to your app server.
        NotificationManager.instance.updateTokenOnServer()
    }
}
