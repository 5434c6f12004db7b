/*
 * Receives an interstitial's lifecycle from its provider: load, error, display and dismissal.
 */
package com.garmefen.play.ads.interstitial

interface InterstitialAdCallback {
    fun onInterstitialLoaded()
    fun onInterstitialError(error: String)
    fun onInterstitialDisplayed()
    fun onInterstitialDismissed()
}
