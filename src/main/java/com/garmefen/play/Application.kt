/*
 * Sets up process-wide state at launch. MultiDex is installed as the base context attaches.
 * onCreate then builds the shared Common instance and initializes UIResources, registers a
 * notification channel on Android O and later, and activates Facebook app-event logging before
 * calling the superclass.
 */
package com.garmefen.play

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.multidex.MultiDex
import com.facebook.appevents.AppEventsLogger
import com.garmefen.play.ui.UIResources

class Application : android.app.Application() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Must run in attachBaseContext so classes in secondary dex files can be loaded before
        // onCreate uses them.
        MultiDex.install(this)
    }

    override fun onCreate() {
        Common.initialize(this)

        UIResources.initialize(applicationContext)

        // NotificationChannel exists only from API 26, which the @RequiresApi annotation on the
        // called method also demands.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }

        AppEventsLogger.activateApp(this)

        super.onCreate()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel() {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val id = getString(R.string.an_notification_channel_subscription_update_id)
        val name = getString(R.string.an_notification_channel_subscription_update_name)
        val description = getString(R.string.an_notification_channel_subscription_update_description)
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val channel = NotificationChannel(id, name, importance)
        channel.description = description
        channel.enableLights(false)
        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        // Re-creating a channel with an existing id does not duplicate it, so calling this on
        // every launch is harmless.
        manager.createNotificationChannel(channel)
    }
}
