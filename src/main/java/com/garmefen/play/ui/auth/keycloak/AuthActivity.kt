/*
 * Shows a sign-in page whose continue button asks the auth API for a token, stores it in
 * ProfileManager and reports the result on ChatBus. The cancel button only closes the page and
 * posts nothing. The request is kept in authSubscription so onDestroy can dispose it, which keeps
 * its callbacks away from the views of a destroyed activity.
 */
package com.garmefen.play.ui.auth.keycloak

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.garmefen.play.R
import com.garmefen.play.data.bus.AuthorizationFailed
import com.garmefen.play.data.bus.AuthorizationSuccess
import com.garmefen.play.data.bus.ChatBus
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.UIResources
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Sign-in screen, started when the API answers 401 or the chat needs a user: it asks the API for an
 * access token for this user and keeps it, so later requests carry it as the bearer.
 */
class AuthActivity : AppCompatActivity() {

    companion object {
        private val TAG = AuthActivity::class.java.simpleName
    }

    /**
     * Holds the latest sign-in request so it can be disposed with the activity; it is null until
     * the first tap on continue.
     */
    private var authSubscription: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.auth_activity)
        // Colors and labels come from UIResources and StringsManager when the page is created
        // rather than from the layout, so the page follows the app's current theme and texts.
        findViewById<View>(R.id.content).setBackgroundColor(UIResources.instance.colorB1)
        findViewById<TextView>(R.id.title).setTextColor(UIResources.instance.colorT)
        findViewById<TextView>(R.id.title).text = StringsManager.instance.getString(R.string.an_chat)
        findViewById<Button>(R.id.button).text = StringsManager.instance.getString(R.string.an_continue)
        findViewById<Button>(R.id.button).setOnClickListener { signIn() }
        findViewById<Button>(R.id.cancel).text = StringsManager.instance.getString(R.string.an_cancel)
        findViewById<Button>(R.id.cancel).setOnClickListener { finish() }
    }

    private fun signIn() {
        // The spinner is shown and any earlier error text is removed before the request starts, so
        // a retry after a failure does not show the old message.
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        findViewById<TextView>(R.id.info_textView).text = null
        // A token the API refused is dropped first, so the request is made as the registered user.
        ProfileManager.instance.setAuthAccessToken(null)
        // The request runs on the IO scheduler, and its callbacks run on the main thread, where
        // they update views and finish the activity.
        authSubscription = ProfileManager.instance.authApi.service?.getZosaToken()
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ authToken ->
                ProfileManager.instance.setAuthAccessToken(authToken.token)
                // The token is stored before the success event is posted, so a listener that
                // reacts to the event already finds the new token in ProfileManager.
                ChatBus.instance.post(AuthorizationSuccess())
                finish()
            }, { e ->
                Log.e(TAG, "Sign-in failed", e)
                // On failure the page stays open with the error text, so the user can tap continue
                // again or cancel; AuthorizationFailed tells listeners that this attempt failed.
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                findViewById<TextView>(R.id.info_textView).text = StringsManager.instance.getString(R.string.an_error)
                ChatBus.instance.post(AuthorizationFailed())
            })
    }

    override fun onDestroy() {
        // The pending request is disposed before the activity is torn down, so a late answer
        // neither stores a token nor touches views.
        authSubscription?.dispose()
        super.onDestroy()
    }
}
