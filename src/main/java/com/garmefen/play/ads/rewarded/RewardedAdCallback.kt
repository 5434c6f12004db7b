/*
 * Events a rewarded provider reports: loaded, displayed, error text, and dismissal with whether a
 * reward was earned.
 */
package com.garmefen.play.ads.rewarded

interface RewardedAdCallback {
    fun onRewardedLoaded()

    fun onRewardedDisplayed()

    fun onRewardedError(error: String)

    fun onRewardedDismissed(isRewarded: Boolean)
}
