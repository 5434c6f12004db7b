/*
 * Wraps a Google Mobile Ads interstitial behind the InterstitialAdsProvider interface, and the
 * constructor creates the ad for the configured unit with the provider itself as its listener.
 * loadInterstitial requests an ad only when none is loaded or loading. The SDK's listener
 * callbacks pass open, close, load and failure events to whichever InterstitialAdCallback was set
 * last, and a flag records whether the latest finished load failed.
 */
package com.garmefen.play.ads.interstitial

import android.content.Context
import android.os.Bundle
import android.util.Log

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.model.AdConfig

class AdMobInterstitialAdsProvider(context: Context, override val adConfig: AdConfig) : AdListener(),
    InterstitialAdsProvider {

    private val TAG = AdMobInterstitialAdsProvider::class.java.name

    private var interstitialAd: InterstitialAd? = null
    private var interstitialAdCallback: InterstitialAdCallback? = null
    /**
     * Set by onAdFailedToLoad and cleared by onAdLoaded; it starts false, so isFailedToLoad
     * reports false before any load finishes.
     */
    private var wasFailed = false

    init {
        interstitialAd = InterstitialAd(context)
        interstitialAd?.adUnitId = adConfig.adUnit
        interstitialAd?.adListener = this
    }

    override fun isInterstitialLoaded(): Boolean {
        return interstitialAd!!.isLoaded
    }

    override fun loadInterstitial() {
        Log.d(TAG, "Loading interstitial isLoaded: ${interstitialAd?.isLoaded}")
        // The SDK's own loaded and loading states guard the request, so repeated calls send no
        // extra request while an ad is pending or ready.
        if (!interstitialAd!!.isLoaded && !interstitialAd!!.isLoading) {
            interstitialAd!!.loadAd(buildAdRequest())
        }
    }

    override fun showInterstitial() {
        Log.d(TAG, "Showing interstitial: ${interstitialAd?.isLoaded}")
        interstitialAd?.show()
    }

    override fun setInterstitialCallback(interstitialAdCallback: InterstitialAdCallback?) {
        this.interstitialAdCallback = interstitialAdCallback
    }

    override fun onAdClosed() {
        super.onAdClosed()
        Log.d(TAG, "Interstitial closed")
        interstitialAdCallback?.onInterstitialDismissed()
    }

    override fun onAdFailedToLoad(codeError: Int) {
        Log.e(TAG, "Interstitial ad failed to load: $codeError")
        interstitialAdCallback?.onInterstitialError("Interstitial ad failed to load: $codeError")
        // The flag is set after the callback runs, so a callback that calls isFailedToLoad still
        // sees the previous value.
        wasFailed = true
    }

    override fun onAdLeftApplication() {
        super.onAdLeftApplication()
        Log.d(TAG, "Interstitial left application")
    }

    override fun onAdOpened() {
        super.onAdOpened()
        Log.d(TAG, "Interstitial ad opened")
        interstitialAdCallback?.onInterstitialDisplayed()
    }

    override fun onAdLoaded() {
        super.onAdLoaded()
        Log.d(TAG, "Interstitial ad loaded")
        interstitialAdCallback?.onInterstitialLoaded()
        wasFailed = false
    }

    override fun isFailedToLoad(): Boolean {
        return wasFailed
    }

    private fun buildAdRequest(): AdRequest {
        val extras = Bundle()

        // Only an explicit false adds the extra; any other result sends the request with an empty
        // extras bundle.
        if (ApplicationsManager.INSTANCE.isGdprUserConsent() == false) {
            // Will serve non-personalized ads.
            extras.putString("npa", "1")
        }

        return AdRequest.Builder()
            .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            .build()
    }

}
