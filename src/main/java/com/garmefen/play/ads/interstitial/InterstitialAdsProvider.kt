/*
 * Shared contract for interstitial sources: load, check readiness or failure, show, and register
 * one lifecycle callback.
 */
package com.garmefen.play.ads.interstitial

import com.garmefen.play.model.AdConfig

interface InterstitialAdsProvider {
    val adConfig: AdConfig

    fun isInterstitialLoaded(): Boolean
    fun loadInterstitial()
    fun showInterstitial()
    fun setInterstitialCallback(interstitialAdCallback: InterstitialAdCallback?)
    fun isFailedToLoad(): Boolean
}
