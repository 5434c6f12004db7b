/*
 * Loads configuration from string and boolean resources and default preferences once, then exposes
 * it through a lateinit companion instance set by initialize. Reading instance before initialize
 * throws UninitializedPropertyAccessException. The share and terms URLs are built by appending
 * applicationName to configured bases.
 */
package com.garmefen.play

import android.content.SharedPreferences
import android.content.res.Resources
import android.preference.PreferenceManager
import java.io.File

class Common(context: Application) {
    var context: Application = context
    val applicationName: String = context.getString(R.string.cfg_application_name)
    val apiUrl: String = context.getString(R.string.cfg_player_api)
    val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    val shareUrl: String
    val privacyPolicyUrl = context.getString(R.string.an_cfg_policy_privacy_url)
    val termsUrl: String
    val resources: Resources
    val packageName: String
    val filesDir: File
    val enableOnBoarding: Boolean
    val isAlgoliaRepo: Boolean
    val isZenoRadioApp: Boolean

    companion object {
        lateinit var instance: Common
        /**
         * The JvmName avoids a JVM signature clash with the getInstance getter generated for the
         * instance property.
         */
        @JvmName("instanceOf") fun getInstance() = instance
        fun initialize(context: Application) {
            // A second call replaces the instance, but holders of the old object keep it.
            instance = Common(context)
        }
    }

    init {
        // Plain concatenation with no separator: base "X" and name "Y" give "XY".
        shareUrl = context.getString(R.string.cfg_share_url) + applicationName
        // applicationName is appended as is, as the appId query value.
        termsUrl =
            context.getString(R.string.an_cfg_terms_and_conditions_url) + "?appId=" + applicationName
        resources = context.resources
        packageName = context.packageName
        filesDir = context.filesDir
        // Onboarding is on only when the flag is true and the drawable lookup returns a non-zero
        // id, because 0 counts as absent.
        enableOnBoarding = resources.getBoolean(R.bool.cfg_enable_on_boarding) &&
                Utils.getDrawableResourceId(context, "ic_onboarding_page_1_image") != 0
        isAlgoliaRepo = resources.getBoolean(R.bool.cfg_algolia_search)
        isZenoRadioApp = resources.getBoolean(R.bool.cfg_zeno_radio_app)
    }

}
