/*
 * Handles incoming Firebase Cloud Messaging messages by branching on the data field "type". A
 * "notification" or "channelSubscription" message that carries a resourceId becomes a system
 * notification whose tap opens MainActivity with the resource type, resource id and message id as
 * extras. A "chat" message has its comment and topics JSON parsed with Gson and is posted on the
 * shared ChatBus as a NewChatCommentBus. Any other type is only logged.
 */
package com.garmefen.play.data.bus

import android.app.PendingIntent
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.garmefen.play.R
import com.garmefen.play.model.ChatComment
import com.garmefen.play.ui.MainActivity

class NotificationReceiver : FirebaseMessagingService() {

    enum class ResourceTypeEnum {
        station, channel, stream
    }

    private val TAG = NotificationReceiver::class.simpleName

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        Log.d(TAG, "onMessageReceived")
        Log.d(TAG, "data=${message.data}")
        Log.d(TAG, "notification=${message.notification}")
        Log.d(TAG, "body=${message.notification?.body}")
        Log.d(TAG, "type=${message.data?.get("type")}")

        val type = message.data?.get("type")

        val resourceId = message.data?.get("resourceId")
        // The hash serves only as a non-null gate below, so a message lacking resourceId skips the
        // notification branch.
        val id = resourceId?.hashCode()
        Log.d(TAG, "id=${id}")

        if ((type == "notification" || type == "channelSubscription") && id != null) {
            val context = this@NotificationReceiver
            val notificationManager = NotificationManagerCompat.from(context)
            val payload = message.data["payload"]
            val resourceType = message.data["resourceType"]
            val messageId = message.data["id"]

            Log.d(TAG, "resourceId=${resourceId}")
            val switchIntent = Intent(context, MainActivity::class.java).apply {
                flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP
                        or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                putExtra("resource_type", resourceType)
                putExtra("resource_id", resourceId)
                putExtra("id", messageId)
                // A distinct action per resourceId makes each Intent unequal under filterEquals,
                // so with request code 0 every resource keeps its own PendingIntent instead of
                // FLAG_UPDATE_CURRENT overwriting one shared intent's extras.
                this.action = resourceId
            }

            val switchPendingIntent: PendingIntent = PendingIntent.getActivity(
                context, 0, switchIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val channelId = getString(R.string.an_notification_channel_subscription_update_id)
            val builder = NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.zn_ic_update_channel_notification)
                .setContentTitle(getString(R.string.app_name))
                .setStyle(NotificationCompat.BigTextStyle().bigText(payload))
                .setContentText(payload)
                .setAutoCancel(true)
            builder.setContentIntent(switchPendingIntent)
            val messageNotification = builder.build()

            // The id is the clock truncated to Int, so each message posts a new notification
            // rather than replacing an earlier one.
            notificationManager.notify(System.currentTimeMillis().toInt(), messageNotification)
        } else if (type == "chat") {
            try {
                val comment = Gson().fromJson(
                    message.data["comment"],
                    ChatComment::class.java
                )
                val topics = Gson().fromJson(
                    message.data["topics"],
                    Array<String>::class.java
                )
                // Only the first topic is used; a missing or empty topics field throws here and
                // lands in the catch.
                ChatBus.instance.post(NewChatCommentBus(topics[0], comment))
            } catch (t: Throwable) {
                Log.e(TAG, "error parsing new chat", t)
            }
        }
    }

}
