/*
 * Lets callers drive banners from any ad network the same way, from loading to destroying.
 */
package com.garmefen.play.ads.banner

import android.view.View

interface BannerAdsViewWrapper {

    fun loadAd()
    fun pause()
    fun resume()
    fun getBannerView(): View
    fun setBannerAdCallback(bannerAdCallback: BannerAdCallback?)
    fun destroy()
}
