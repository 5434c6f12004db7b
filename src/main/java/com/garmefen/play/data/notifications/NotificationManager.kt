/*
 * Keeps the on/off push-notification choice in shared preferences and mirrors it to the server. It
 * also sends the device's messaging token to the server for a signed-in user. initialize loads the
 * saved choice, true when none is stored, and passes it to setNotificationStatus. That method
 * starts the request on the IO scheduler and stores the choice without waiting for the request.
 * updateTokenOnServer looks the token up asynchronously, then calls register.
 */
package com.garmefen.play.data.notifications

import android.util.Log
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.garmefen.play.Common
import com.garmefen.play.api.NotificationsApi
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.data.profile.ProfileManager
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class NotificationManager {
	private val notificationsApi =
		ANRetrofit(Common.instance.apiUrl, NotificationsApi::class.java)
	/**
	 * Stays false until initialize or setNotificationStatus assigns it.
	 */
	var status: Boolean? = false

	private val KEY_NOTIFICATION_STATUS = "key_notifications_status"

	companion object {
		val TAG = NotificationManager::class.java.simpleName
		val instance = NotificationManager()
		@JvmName("instanceOf") fun getInstance() = instance
	}

	fun initialize() {
		status = Common.instance.sharedPreferences.getBoolean( KEY_NOTIFICATION_STATUS, true)

		// The saved status is pushed at every start, so one whose request failed is sent again.
		setNotificationStatus(status!!)
	}

	fun setNotificationStatus(status: Boolean) {
		this.notificationsApi.service?.setStatus(status)
			?.subscribeOn(Schedulers.io())
			?.subscribe(
				Action { },
				Consumer<Throwable> { _ -> }
			);
		// Saved at once, whatever the request later returns, and also when the service is null and
		// nothing is sent.
		Common.instance.sharedPreferences.edit().putBoolean( KEY_NOTIFICATION_STATUS, status).apply()
		this.status = status
	}

	fun updateTokenOnServer() {
		// no need to update if the user is logged out or not signed in
		if (ProfileManager.instance?.userId == null)
			return

		FirebaseInstanceId.getInstance().instanceId
			.addOnSuccessListener(object : OnSuccessListener<InstanceIdResult> {
				override fun onSuccess(result: InstanceIdResult) {
					val newToken = result.token
					Log.d("newToken received...", newToken)

					// Only a non-null token is sent; register runs on the IO scheduler, and its
					// outcome is only logged.
					if (newToken != null) {
						notificationsApi.service
							?.register(newToken)
							?.subscribeOn(Schedulers.io())
							?.observeOn(Schedulers.computation())
							?.subscribe(
								Action { Log.d(TAG, "token updated: $newToken") },
								Consumer<Throwable> { t -> Log.e(TAG, "token update failed", t) }
							);
					} else {
						Log.d(TAG, "token is null")
					}
				}
			})
	}
}
