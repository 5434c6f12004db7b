/*
 * Wraps an AerServ interstitial, configured to preload, behind RewardedAdsProvider and turns its
 * SDK events into RewardedAdCallback calls. loadRewarded kills any earlier ad object and has
 * initAd build a fresh config, listener and interstitial. The listener keeps the isLoaded and
 * isLoading flags that isRewardedLoaded reports and that gate later loads. Set the callback before
 * loading, because events that arrive while it is null reach no one. A reward is reported as
 * onRewardedDismissed(true) on VC_REWARDED, while AD_DISMISSED reports false.
 */
package com.garmefen.play.ads.rewarded

import android.content.Context
import android.util.Log

import com.aerserv.sdk.AerServConfig
import com.aerserv.sdk.AerServEvent
import com.aerserv.sdk.AerServEventListener
import com.aerserv.sdk.AerServInterstitial
import com.aerserv.sdk.AerServVirtualCurrency
import com.garmefen.play.model.AdConfig

internal class AerServRewardedAdsProvider(
    private val context: Context,
    private val adConfig: AdConfig
) : RewardedAdsProvider {
    /**
     * Rebuilt on every initAd, so it stays null only until the first loadRewarded.
     */
    private var aerServConfig: AerServConfig? = null
    /**
     * Set by AD_LOADED or PRELOAD_READY and cleared by AD_DISMISSED or AD_FAILED.
     */
    private var isLoaded: Boolean = false
    /**
     * Set by loadRewarded and cleared by AD_LOADED, AD_DISMISSED and AD_FAILED. Together with
     * isLoaded it keeps loadRewarded from starting a second load.
     */
    private var isLoading: Boolean = false
    /**
     * Null until the first loadRewarded, so showRewarded does nothing before then.
     */
    private var rewardedAd: AerServInterstitial? = null
    private var rewardedAdCallBack: RewardedAdCallback? = null
    private val TAG: String = AerServRewardedAdsProvider::class.java.name

    private fun initAd() {
        aerServConfig = AerServConfig(context, adConfig.adUnit)
        if (aerServConfig != null) {
            aerServConfig!!.setPreload(true) // Set the AerServConfig to preload.
        }

        // Set an event listener on the config object.
        if (aerServConfig != null) {
            aerServConfig!!.setEventListener(object : AerServEventListener {
                override fun onAerServEvent(aerServEvent: AerServEvent?, args: List<Any?>) {
                    when (aerServEvent) {
                        AerServEvent.AD_LOADED -> {
                            Log.d(TAG, "Rewarded ad loaded")
                            rewardedAdCallBack?.onRewardedLoaded()
                            isLoaded = true
                            isLoading = false
                        }
                        // Clears both flags so that the next loadRewarded starts a new load.
                        AerServEvent.AD_DISMISSED -> {
                            Log.d(TAG, "Rewarded ad closed")
                            rewardedAdCallBack?.onRewardedDismissed(false)
                            isLoaded = false
                            isLoading = false
                        }
                        AerServEvent.AD_FAILED -> {
                            // With two or more args, index 0 is the reason and index 1 is the
                            // code. For example, ["timeout", 3] gives "Ad failed with code=3,
                            // reason=timeout". Otherwise only index 0 is used.
                            val error =
                                if (args.size > 1) {
                                    val code = args[1] as Int
                                    val reason = args[0] as String
                                    "Ad failed with code=$code, reason=$reason"
                                } else {
                                    "Ad Failed with message: " + args[0].toString()
                                }
                            Log.e(
                                TAG,
                                "Rewarded AerServ failed to load: hashcode: failed with error: $error"
                            )
                            rewardedAdCallBack?.onRewardedError(error)
                            isLoaded = false
                            isLoading = false
                        }
                        // Reports the reward whether or not args[0] is a virtual currency, and
                        // leaves both flags untouched.
                        AerServEvent.VC_REWARDED -> {
                            if (args[0] != null && args[0] is AerServVirtualCurrency) {
                                val vc = args[0] as AerServVirtualCurrency
                                val msg = ("Virtual Currency PLC has rewarded:"
                                        + "\n name=" + vc.name + "\n amount=" + vc.amount
                                        + "\n buyerName=" + vc.buyerName + "\n buyerPrice=" + vc.buyerPrice)
                                Log.d(TAG, "Rewarded " + "AerServVirtualCurrency :" + msg)
                            }
                            rewardedAdCallBack?.onRewardedDismissed(true)
                        }
                        AerServEvent.VC_READY -> {
                            if (args[0] != null && args[0] is AerServVirtualCurrency) {
                                val vc = args[0] as AerServVirtualCurrency
                                val msg = ("Virtual Currency PLC has loaded:"
                                        + "\n name=" + vc.name + "\n amount=" + vc.amount
                                        + "\n buyerName=" + vc.buyerName + "\n buyerPrice=" + vc.buyerPrice)
                                Log.d(TAG, "Rewarded " + "AerServVirtualCurrency :" + msg)
                            }
                        }
                        // Marks the ad ready without calling onRewardedLoaded and without clearing
                        // isLoading.
                        AerServEvent.PRELOAD_READY -> {
                            Log.d(TAG, "Rewarded ad preload ready")
                            isLoaded = true
                        }
                        AerServEvent.AD_CLICKED -> {
                            Log.d(TAG, "Rewarded ad clicked")
                        }
                        else -> {
                            Log.d(TAG, "Rewarded event listener $aerServEvent, $args")
                        }
                    }
                }
            })
        }

        // Create the ad object.
        rewardedAd = AerServInterstitial(aerServConfig)
    }

    override fun isRewardedLoaded(): Boolean {
        return isLoaded
    }

    override fun loadRewarded() {
        Log.d(TAG, "Loading rewarded isLoaded: " + isLoaded + ", isLoading: " + isLoading)
        // Returns while an ad is ready or a load is in flight, so repeated calls add no duplicate
        // requests.
        if (isLoaded || isLoading)
            return
        isLoading = true
        // Releases the previous interstitial before initAd replaces it.
        if (rewardedAd != null) {
            rewardedAd!!.kill()
        }
        initAd() // Load the ad.
    }

    /**
     * Does not check isLoaded and calls the SDK's show on whatever ad object exists.
     */
    override fun showRewarded() // Show the ad.
    {
        Log.d(TAG, "Showing rewarded")
        if (rewardedAd != null) {
            rewardedAd!!.show()
        }
    }

    /**
     * Later events go to the new callback, and passing null drops them.
     */
    override fun setRewardedCallback(rewardedAdCallback: RewardedAdCallback?) {
        this.rewardedAdCallBack = rewardedAdCallback
    }
}
