/*
 * Common contract for rewarded ad providers: set a callback, load, check readiness, then show.
 */
package com.garmefen.play.ads.rewarded

interface RewardedAdsProvider {
    fun isRewardedLoaded(): Boolean

    fun showRewarded()

    fun loadRewarded()

    fun setRewardedCallback(rewardedAdCallback: RewardedAdCallback?)
}
