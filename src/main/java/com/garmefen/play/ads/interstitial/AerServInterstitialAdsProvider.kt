/*
 * Drives an AerServ interstitial through the InterstitialAdsProvider interface and keeps its own
 * loaded, loading and failed flags, because every state change arrives through one event listener.
 * initAd builds a preloading config and a new AerServInterstitial, and it is the only place the ad
 * is created, so no ad exists until the first loadInterstitial call. Listener events go to the
 * current InterstitialAdCallback and update the flags, and each dismissal replaces the spent ad
 * with a fresh one that starts preloading.
 */
package com.garmefen.play.ads.interstitial

import android.content.Context
import android.util.Log

import com.aerserv.sdk.AerServConfig
import com.aerserv.sdk.AerServEvent
import com.aerserv.sdk.AerServInterstitial
import com.garmefen.play.model.AdConfig

class AerServInterstitialAdsProvider(private val context: Context, override val adConfig: AdConfig) : InterstitialAdsProvider {

    private val TAG = AerServInterstitialAdsProvider::class.java.name

    private var isInterstitialLoaded: Boolean = false
    private var isInterstitialLoading: Boolean = false
    private var interstitialAd: AerServInterstitial? = null
    private var interstitialAdCallback: InterstitialAdCallback? = null
    private var wasFailed = false

    private var aerServConfig: AerServConfig? = null

    /**
     * Loading is marked before the SDK objects are built, so loadInterstitial turns away further
     * calls until AD_LOADED or AD_FAILED clears the flag.
     */
    private fun initAd() {
        isInterstitialLoading = true
        aerServConfig = AerServConfig(context, adConfig.adUnit)
        aerServConfig!!.setPreload(true)

        aerServConfig!!.setEventListener { aerServEvent, objects ->
            when (aerServEvent) {
                AerServEvent.AD_LOADED -> {
                    Log.d(TAG, "Interstitial ad loaded")
                    interstitialAdCallback?.onInterstitialLoaded()
                    isInterstitialLoaded = true
                    isInterstitialLoading = false
                    wasFailed = false
                }
                AerServEvent.PRELOAD_READY -> {
                    Log.d(TAG, "Interstitial ad preload ready")
                    // Loading stays set here, and only AD_LOADED, AD_FAILED or AD_DISMISSED clear
                    // it; the loaded flag on its own already stops loadInterstitial from
                    // rebuilding.
                    isInterstitialLoaded = true
                }
                AerServEvent.AD_FAILED -> {
                    // With two or more values, the first is read as the reason and the second as
                    // the code, so ["timeout", 7] gives "Ad failed with code=7, reason=timeout".
                    // Otherwise only the first value is printed.
                    val errorMessage = if (objects.size > 1) {
                        val errorCode = objects[1] as Int
                        val errorReason = objects[0] as String
                        "Ad failed with code=$errorCode, reason=$errorReason"
                    } else {
                        "Ad Failed with message: " + objects[0].toString()
                    }
                    Log.e(TAG, "Interstitial AerServ failed to load: hashcode: failed with error: $errorMessage")
                    interstitialAdCallback?.onInterstitialError(errorMessage)
                    isInterstitialLoaded = false
                    isInterstitialLoading = false
                    wasFailed = true
                }
                AerServEvent.AD_DISMISSED -> {
                    Log.d(TAG, "Interstitial ad closed")
                    interstitialAdCallback?.onInterstitialDismissed()
                    isInterstitialLoaded = false
                    isInterstitialLoading = false
                    // A dismissed ad is not reused: it is killed, and a fresh config and
                    // interstitial are built at once, preloading the next ad.
                    interstitialAd?.kill()
                    initAd()
                }
                AerServEvent.AD_CLICKED -> Log.d(TAG, "Interstitial ad clicked")
                else -> Log.d(TAG, "Interstitial event listener $aerServEvent, $objects")
            }
        }

        // The listener is attached to the config before the interstitial is constructed from it,
        // so it is in place for the preload the config requests.
        interstitialAd = AerServInterstitial(aerServConfig)
    }

    override fun isInterstitialLoaded(): Boolean {
        return isInterstitialLoaded
    }

    override fun loadInterstitial() {
        Log.d(TAG, "Loading interstitial isAdLoaded: $isInterstitialLoaded $isInterstitialLoading")
        // Only when nothing is loaded or loading is the old ad killed and replaced, so a preloaded
        // ad or one still loading survives repeated calls.
        if (!isInterstitialLoaded && !isInterstitialLoading) {
            interstitialAd?.kill()
            initAd()
        }
    }

    override fun showInterstitial() {
        Log.d(TAG, "Showing interstitial:")
        // Before the first loadInterstitial the ad is still null, and this call does nothing.
        interstitialAd?.show()
    }

    override fun setInterstitialCallback(interstitialAdCallback: InterstitialAdCallback?) {
        this.interstitialAdCallback = interstitialAdCallback
    }

    override fun isFailedToLoad(): Boolean {
        return wasFailed
    }

}
