/*
 * Reports whether a banner load succeeded, or why it failed, with a readable message.
 */
package com.garmefen.play.ads.banner

interface BannerAdCallback {
    fun onBannerLoaded()
    fun onBannerError(error: String)
}
