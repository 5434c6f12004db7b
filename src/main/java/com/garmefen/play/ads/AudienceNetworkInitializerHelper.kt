/*
 * Starts the Audience Network SDK unless it already reports itself initialized, and logs the init
 * result's message through a listener instance.
 */
package com.garmefen.play.ads

import android.content.Context
import android.util.Log
import com.facebook.ads.AudienceNetworkAds

class AudienceNetworkInitializerHelper : AudienceNetworkAds.InitListener {


    override fun onInitialized(result: AudienceNetworkAds.InitResult?) {
        Log.d("FBAudienceNetwork", result?.getMessage())
    }


    companion object {

        @JvmStatic
        fun initialize(context: Context) {

            // This check skips setup when initSDKs runs again.
            if (!AudienceNetworkAds.isInitialized(context))
                AudienceNetworkAds.buildInitSettings(context)
                        .withInitListener(AudienceNetworkInitializerHelper())
                        .initialize()
        }
    }

}
