/*
 * Banner ad callback that ignores both a loaded banner and any reported error.
 */
package com.garmefen.play.ui.player

import com.garmefen.play.ads.banner.BannerAdCallback

class ShowBannerAdCallback : BannerAdCallback {
    override fun onBannerLoaded() {
        // NO-OP
    }

    override fun onBannerError(error: String) {
        // No-op
    }
}
