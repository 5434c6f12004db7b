/*
 * Adapts an Audience Network interstitial to the InterstitialAdsProvider interface, and the
 * constructor registers the provider as the ad's listener. An ad counts as ready when it is loaded
 * and not invalidated, and a local flag keeps loadInterstitial from sending overlapping requests.
 * The SDK callbacks pass display, dismissal, load and error events to the current
 * InterstitialAdCallback while resetting that flag and the failure flag.
 */
package com.garmefen.play.ads.interstitial

import android.content.Context
import android.util.Log

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.RewardedVideoAd
import com.garmefen.play.model.AdConfig

class FacebookInterstitialAdsProvider(context: Context, override val adConfig: AdConfig) : InterstitialAdsProvider, InterstitialAdListener {

    private val TAG = FacebookInterstitialAdsProvider::class.java.name

    private var interstitialAd: InterstitialAd? = null
    private var interstitialAdCallback: InterstitialAdCallback? = null
    /**
     * Set only by loadInterstitial, and cleared by onAdLoaded, by onError, or when a valid ad is
     * found already loaded; it is this class's own state, separate from the SDK's.
     */
    private var isInterstitialLoading: Boolean = false
    private var wasFailed = false

    init {
        interstitialAd = InterstitialAd(context, adConfig.adUnit)
        interstitialAd!!.setAdListener(this)
    }

    /**
     * A loaded ad that the SDK has since invalidated counts as not loaded, so loadInterstitial
     * requests a new one.
     */
    override fun isInterstitialLoaded(): Boolean {
        return interstitialAd!!.isAdLoaded && !interstitialAd!!.isAdInvalidated
    }

    override fun loadInterstitial() {
        Log.d(TAG, "Loading interstitial isAdLoaded: ${interstitialAd?.isAdLoaded}")
        // An already loaded, still valid ad just clears the loading flag; otherwise one request is
        // sent and the flag blocks more until onAdLoaded or onError resets it.
        if (isInterstitialLoaded()) {
            isInterstitialLoading = false
        } else {
            if (!isInterstitialLoading) {
                isInterstitialLoading = true
                interstitialAd?.loadAd()
            }
        }

    }

    override fun showInterstitial() {
        Log.d(TAG, "Showing interstitial: ${interstitialAd?.isAdLoaded}")
        interstitialAd?.show()
    }

    override fun setInterstitialCallback(interstitialAdCallback: InterstitialAdCallback?) {
        this.interstitialAdCallback = interstitialAdCallback
    }

    override fun onInterstitialDisplayed(ad: Ad?) {
        Log.d(TAG, "Interstitial displayed: $ad")
        interstitialAdCallback?.onInterstitialDisplayed()
    }

    override fun onAdClicked(ad: Ad?) {
        if (ad is InterstitialAd) {
            Log.e(TAG, "Interstitial ad clicked: $ad")
        } else if (ad is RewardedVideoAd) {
            Log.e(TAG, "Rewarded ad clicked: $ad")
        }
    }

    override fun onInterstitialDismissed(ad: Ad?) {
        Log.d(TAG, "Interstitial dismissed: $ad")
        interstitialAdCallback?.onInterstitialDismissed()
    }

    override fun onError(ad: Ad?, adError: AdError?) {
        Log.e(TAG, "Interstitial ad failed to load: ${adError?.errorMessage}")
        interstitialAdCallback?.onInterstitialError("onError Interstitial ${adError?.errorMessage}, $ad")
        // Clearing the loading flag lets the next loadInterstitial call retry, while the failure
        // flag stays set until a later load succeeds.
        isInterstitialLoading = false
        wasFailed = true
    }

    override fun onAdLoaded(ad: Ad?) {
        Log.d(TAG, "Interstitial ad loaded: $ad")
        interstitialAdCallback?.onInterstitialLoaded()
        isInterstitialLoading = false
        wasFailed = false
    }

    /**
     * Impressions are not passed on, so the callback hears only display, dismissal, load and error
     * events.
     */
    override fun onLoggingImpression(ad: Ad?) {

    }

    override fun isFailedToLoad(): Boolean {
        return wasFailed
    }

}
