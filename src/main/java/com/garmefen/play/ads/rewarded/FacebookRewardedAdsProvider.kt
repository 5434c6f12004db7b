package com.garmefen.play.ads.rewarded

import android.content.Context
import android.util.Log

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdExtendedListener
import com.garmefen.play.model.AdConfig

/**
 * The listener is registered once at construction and stays for the life of this object.
 */
internal class FacebookRewardedAdsProvider(context: Context, private val adConfig: AdConfig) :
    RewardedAdsProvider, RewardedVideoAdExtendedListener {
    private val TAG: String = FacebookRewardedAdsProvider::class.java.name
    private var rewardedVideoAd: RewardedVideoAd? = null
    private var rewardedAdCallback: RewardedAdCallback? = null
    private var isRewardedLoading: Boolean = false
    private var isVideoCompleted: Boolean = false

    init {
        rewardedVideoAd = RewardedVideoAd(context, adConfig.adUnit)
        rewardedVideoAd?.setAdListener(this)
    }

    override fun isRewardedLoaded(): Boolean {
        // A loaded ad counts only while the SDK has not invalidated it, so stale ads report false.
        return rewardedVideoAd?.isAdLoaded!! && !rewardedVideoAd!!.isAdInvalidated
    }

    /**
     * Starts loading an ad unless one is already loaded or loading.
     */
    override fun loadRewarded() {
        Log.d(TAG, "Loading rewarded isAdLoaded: " + rewardedVideoAd?.isAdLoaded)
        // Reads the SDK flags each time (an invalidated ad is loaded again) and clears our own flag
        // there; onAdLoaded and onError clear it too.
        if (isRewardedLoaded()) {
            isRewardedLoading = false
        } else if (!isRewardedLoading) {
            isRewardedLoading = true
            rewardedVideoAd?.loadAd()
        }
    }

    /**
     * Method to help the caller to show loaded ad.
     */
    override fun showRewarded() {
        Log.d(TAG, "Showing rewarded: " + rewardedVideoAd?.isAdLoaded)
        // Called even if no ad is loaded; the outcome is left to the SDK.
        rewardedVideoAd?.show()
    }

    /**
     * Helper method to set rewarded ad listener.
     *
     * @param rewardedAdCallback rewarded ad listener object.
     */
    override fun setRewardedCallback(rewardedAdCallback: RewardedAdCallback?) {
        this.rewardedAdCallback = rewardedAdCallback
    }

    /**
     * Called when an ad has finished loading.
     */
    override fun onAdLoaded(ad: Ad?) {
        Log.d(TAG, "Rewarded ad loaded: " + ad)
        isRewardedLoading = false
        rewardedAdCallback?.onRewardedLoaded()
    }

    override fun onLoggingImpression(ad: Ad?) {}

    /**
     * Called when the user clicks the ad.
     */
    override fun onAdClicked(ad: Ad?) {
        Log.e(TAG, "Rewarded ad clicked: $ad")
    }

    /**
     * Called when the ad fails to load.
     */
    override fun onError(ad: Ad?, adError: AdError?) {
        Log.e(TAG, "Rewarded ad failed to load: " + adError?.errorMessage)
        isRewardedLoading = false
        rewardedAdCallback?.onRewardedError("onError Rewarded " + adError?.errorMessage + ", " + ad)
    }

    /**
     * Called when the rewarded video ad has been completed.
     */
    override fun onRewardedVideoCompleted() {
        Log.d(TAG, "Rewarded video completed!")
        isVideoCompleted = true
    }

    /**
     * Called after a rewarded video ad has been closed.
     */
    override fun onRewardedVideoClosed() {
        Log.d(TAG, "Rewarded video ad closed!")
    }

    /**
     * Called after a rewarded video ad activity is destroyed.
     */
    override fun onRewardedVideoActivityDestroyed() {
        Log.d(TAG, "Rewarded ad completed activity destroyed")
        // Reported when the ad activity is destroyed; the reward is granted only if the video
        // played to its end.
        rewardedAdCallback?.onRewardedDismissed(isVideoCompleted)
        isVideoCompleted = false
    }
}
