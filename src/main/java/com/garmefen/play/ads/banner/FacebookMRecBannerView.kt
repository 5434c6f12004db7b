/*
 * Wraps a Facebook Audience Network AdView of the SDK's RECTANGLE_HEIGHT_250 size behind
 * BannerAdsViewWrapper. Its listener forwards load success, and errors formatted as code and
 * message, to the current BannerAdCallback. It only logs impressions and ignores clicks. Pause and
 * resume do nothing here, so only loadAd and destroy reach the SDK.
 */
package com.garmefen.play.ads.banner

import android.content.Context
import android.util.Log
import android.view.View
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.garmefen.play.model.AdConfig

class FacebookMRecBannerView(context: Context, adConfig: AdConfig) : BannerAdsViewWrapper {
    private val TAG = FacebookMRecBannerView::class.java.name
    private var adView: AdView? = null
    private val adConfig: AdConfig
    private var bannerAdCallback: BannerAdCallback? = null

    init {
        this.adConfig = adConfig
        adView = AdView(context, adConfig.adUnit, AdSize.RECTANGLE_HEIGHT_250)
        adView?.setAdListener(object : AdListener {
            // Both arguments may be null. A null error yields "onAdError null: null" instead of a
            // crash.
            override fun onError(ad: Ad?, adError: AdError?) {

                Log.d(TAG, "onAdError ${adError?.errorCode}: ${adError?.errorMessage}")
                bannerAdCallback?.onBannerError("onAdError ${adError?.errorCode}: ${adError?.errorMessage}")
            }

            override fun onAdLoaded(ad: Ad?) {
                Log.d(TAG, "onAdLoaded")
                bannerAdCallback?.onBannerLoaded()
            }

            override fun onAdClicked(ad: Ad?) {
                // Ad clicked callback
            }

            override fun onLoggingImpression(ad: Ad?) {
                // Ad impression logged callback
                Log.d(TAG, "onAdLoggingImpression")
            }
        })
    }

    override fun getBannerView(): View {
        return adView!!
    }

    override fun loadAd() {
        adView?.loadAd()
    }

    override fun pause() {

    }

    override fun resume() {

    }

    override fun setBannerAdCallback(bannerAdCallback: BannerAdCallback?) {
        this.bannerAdCallback = bannerAdCallback
    }

    override fun destroy() {
        // The listener is removed before destroy, so no later event reaches bannerAdCallback.
        adView?.setAdListener(null)
        adView?.destroy()
    }
}
