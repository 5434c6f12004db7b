/*
 * Adapts the Mobile Ads rewarded-video singleton to the rewarded provider interface. The
 * constructor fetches the shared instance and makes this object its listener, so SDK callbacks
 * arrive here and go on to a single registered callback. A loading flag stops overlapping load
 * requests and is cleared on load success or failure. A rewarded flag makes each showing report
 * its dismissal once: with true when the reward is earned, or with false on a close without
 * reward. Each request carries an extras bundle built from the stored consent state.
 */
package com.garmefen.play.ads.rewarded

import android.content.Context
import android.os.Bundle
import android.util.Log

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.model.AdConfig

class AdMobRewardedAdsProvider(private val context: Context, private val adConfig: AdConfig) : RewardedAdsProvider,
    RewardedVideoAdListener {

    private val TAG = AdMobRewardedAdsProvider::class.java.name
    private var rewardedAdCallback: RewardedAdCallback? = null
    private var rewardedVideoAd: RewardedVideoAd? = null
    /**
     * True from loadAd until the SDK reports load success or failure, and blocks a second loadAd
     * in the meantime.
     */
    private var isRewardedLoading = false
    /**
     * Set in onRewarded and reset on every close, so it covers only one showing.
     */
    private var isRewarded = false

    init {
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context)
        rewardedVideoAd?.rewardedVideoAdListener = this
    }

    override fun isRewardedLoaded(): Boolean {
        // Reads the SDK's own loaded state rather than a local flag.
        return rewardedVideoAd!!.isLoaded
    }

    override fun loadRewarded() {
        Log.d(TAG, "Loading rewarded isAdLoaded: " + rewardedVideoAd?.isLoaded)
        // An ad that is already loaded clears the loading flag and sends no request.
        if (rewardedVideoAd?.isLoaded == true) {
            isRewardedLoading = false
            return
        }
        if (!isRewardedLoading) {
            isRewardedLoading = true
            rewardedVideoAd?.loadAd(adConfig.adUnit, buildAdRequest())
        }
    }

    override fun showRewarded() {
        Log.d(TAG, "Showing rewarded: " + rewardedVideoAd?.isLoaded)
        rewardedVideoAd?.show()
    }

    override fun setRewardedCallback(rewardedAdCallback: RewardedAdCallback?) {
        this.rewardedAdCallback = rewardedAdCallback
    }

    override fun onRewardedVideoAdClosed() {
        Log.d(TAG, "Rewarded video ad closed")
        // A close before the reward is reported as a dismissal without it.
        if (!isRewarded) rewardedAdCallback?.onRewardedDismissed(false)
        isRewarded = false
    }

    override fun onRewardedVideoAdLeftApplication() {
        Log.d(TAG, "Rewarded video left application")
    }

    override fun onRewardedVideoAdLoaded() {
        Log.d(TAG, "Rewarded video loaded")
        // The registered callback hears of the load before the loading flag is cleared.
        rewardedAdCallback?.onRewardedLoaded()
        isRewardedLoading = false
    }

    override fun onRewardedVideoAdOpened() {
        Log.d(TAG, "Rewarded video opened")
    }

    override fun onRewarded(rewardItem: RewardItem?) {
        Log.d(TAG, "Rewarded video started $rewardItem")
        // The reward is reported as a dismissal with success true; the close that follows sends
        // no second callback.
        isRewarded = true
        rewardedAdCallback?.onRewardedDismissed(true)
    }

    override fun onRewardedVideoStarted() {
        Log.d(TAG, "Rewarded video started")
        // Display is reported when the video starts, not when the ad opens.
        rewardedAdCallback?.onRewardedDisplayed()
    }

    override fun onRewardedVideoAdFailedToLoad(codeError: Int) {
        Log.e(TAG, "Rewarded ad failed to load: $codeError")
        // The numeric SDK code goes into the message; for example, code 3 gives "Rewarded ad
        // failed to load: 3".
        rewardedAdCallback?.onRewardedError("Rewarded ad failed to load: $codeError")
        // Clearing the flag lets the next loadRewarded send a fresh request.
        isRewardedLoading = false
    }

    override fun onRewardedVideoCompleted() {
        Log.d(TAG, "Rewarded video completed")
    }

    private fun buildAdRequest(): AdRequest {
        val extras = Bundle()
        // Null means no consent answer is stored.
        val isConsentGranted = ApplicationsManager.INSTANCE.isGdprUserConsent()
        // Only an explicit false adds the key. Null or true send an empty bundle, so null is
        // treated the same as granted.
        if (isConsentGranted != null && isConsentGranted == false) extras.putString(
            "npa",
            "1"
        ) // Non personalized ads

        // The bundle is attached to the AdMob adapter, so its extras apply to that network's
        // request.
        return AdRequest.Builder()
            .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            .build()

    }
}
