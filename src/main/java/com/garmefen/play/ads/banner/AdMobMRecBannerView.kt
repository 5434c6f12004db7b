/*
 * Wraps an AdMob AdView sized as a medium rectangle behind BannerAdsViewWrapper, so callers can
 * load, pause, resume and destroy it without touching the SDK. The constructor builds the view and
 * attaches a listener. The listener forwards load success and load failure to whichever
 * BannerAdCallback is set when the event fires, and only logs other events. Each loadAd builds a
 * fresh request that reflects the consent value held by ApplicationsManager at that moment.
 */
package com.garmefen.play.ads.banner

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.model.AdConfig

class AdMobMRecBannerView(context: Context, private val adConfig: AdConfig) : BannerAdsViewWrapper {

    private val TAG = AdMobMRecBannerView::class.java.name
    private var adView: AdView? = null
    /**
     * May be set or replaced after loadAd. The listener reads it when each event arrives, so a
     * callback set late still receives the result.
     */
    private var bannerAdCallback: BannerAdCallback? = null

    init {
        adView = AdView(context)
        adView?.setAdSize(AdSize.MEDIUM_RECTANGLE)
        adView?.adUnitId = adConfig.adUnit

        adView?.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                Log.d(TAG, "Banner on ad loaded")
                bannerAdCallback?.onBannerLoaded()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                Log.e(TAG, "Banner failed to load $errorCode")
                bannerAdCallback?.onBannerError("Banner failed to load $errorCode")
            }

            override fun onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                Log.d(TAG, "Banner ad opened")
            }

            override fun onAdClicked() {
                // Code to be executed when the user clicks on an ad.
                Log.d(TAG, "Banner ad clicked")
            }

            override fun onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                Log.d(TAG, "Banner ad left application")
            }

            override fun onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                Log.d(TAG, "Banner ad closed")
            }
        })
    }

    override fun loadAd() {
        adView?.loadAd(buildAdRequest())
    }

    override fun pause() {
        adView?.pause()
    }

    override fun resume() {
        adView?.resume()
    }

    override fun getBannerView(): View {
        // adView is assigned in init and never set to null, so this assertion holds even after
        // destroy.
        return adView!!
    }

    override fun setBannerAdCallback(bannerAdCallback: BannerAdCallback?) {
        this.bannerAdCallback = bannerAdCallback
    }

    override fun destroy() {
        Log.d(TAG, "destroying banner")
        // Detaching the listener first means events arriving after this point no longer reach
        // bannerAdCallback.
        adView?.setAdListener(null)
        adView?.destroy()
    }

    private fun buildAdRequest(): AdRequest {
        val extras = Bundle()

        // Null and true both leave the extras empty. Only an explicit false adds npa=1, the AdMob
        // extra that asks for non-personalized ads.
        val userConsent = ApplicationsManager.INSTANCE.isGdprUserConsent()
        if (userConsent != null) {
            if (!userConsent) {
                extras.putString("npa", "1")
            }
        }

        return AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                .build()
    }
}
