/*
 * Adapts an AerServ banner to BannerAdsViewWrapper through an AerServConfig. The config's event
 * listener turns AD_LOADED and AD_FAILED into BannerAdCallback calls and only logs other events.
 * The init block builds the config, attaches the listener, creates and configures the banner, sets
 * its minimum size to the medium-rectangle dimensions and marks the config for preloading. Here
 * loadAd maps to show, resume to play and destroy to kill.
 */
package com.garmefen.play.ads.banner

import android.content.Context
import android.util.Log
import android.view.View
import com.aerserv.sdk.AerServBanner
import com.aerserv.sdk.AerServConfig
import com.aerserv.sdk.AerServEvent
import com.garmefen.play.R
import com.garmefen.play.model.AdConfig

class AerServMRecBannerView(context: Context, private val adConfig: AdConfig) : BannerAdsViewWrapper {

    private val TAG = AerServMRecBannerView::class.java.name

    private var aerServConfig: AerServConfig? = null
    private var adView: AerServBanner? = null
    private var bannerAdCallback: BannerAdCallback? = null
    init {
        aerServConfig = AerServConfig(context, adConfig.adUnit)
        aerServConfig?.setEventListener { event, list ->
            when (event) {
                AerServEvent.AD_LOADED -> {
                    Log.d(TAG, "Banner ad loaded")
                    bannerAdCallback?.onBannerLoaded()
                }

                AerServEvent.AD_FAILED -> {
                    // Failure payloads are read by position. With two or more entries, index 0 is
                    // the message and index 1 the code, so ["timeout", 3] gives "Ad failed with
                    // code=3, reason=timeout". With a single entry, only its text is used.
                    val errorMessage: String = if (list.size > 1) {
                        val code = list[1] as Int
                        val msg = list[0] as String
                        "Ad failed with code=$code, reason=$msg"
                    } else {
                        "Ad Failed with message: " + list[0].toString()
                    }
                    Log.e(TAG, "Banner AerServ failed to load: hashcode: failed with error: $errorMessage")
                    bannerAdCallback?.onBannerError(errorMessage)
                }

                AerServEvent.AD_CLICKED -> {
                    Log.d(TAG, "Banner ad clicked")
                }

                AerServEvent.AD_DISMISSED -> {
                    Log.d(TAG, "Banner ad closed")
                }

                AerServEvent.PRELOAD_READY -> {
                    Log.d(TAG, "Banner preload ready")
                }

                else -> {
                    Log.d(TAG, "Banner event listener $event, $list")
                }
            }
        }
        adView = AerServBanner(context)
        // The banner reference is replaced by what configure returns, so all later calls go to
        // that instance.
        adView = adView?.configure(aerServConfig)

        // Set the size of the view
        adView?.setMinimumWidth(context.resources.getDimensionPixelSize(R.dimen.zn_mrect_banner_width))
        adView?.setMinimumHeight(context.resources.getDimensionPixelSize(R.dimen.zn_mrect_banner_height))

        // Preload the ad
        aerServConfig?.setPreload(true)
    }



    override fun loadAd() {
        adView?.show()
    }


    override fun pause() {
        adView?.pause()
    }

    override fun resume() {
        adView?.play()
    }

    override fun getBannerView(): View {
        return adView!!
    }

    override fun setBannerAdCallback(bannerAdCallback: BannerAdCallback?) {
        this.bannerAdCallback = bannerAdCallback
    }

    override fun destroy() {
        Log.d(TAG, "destroying banner")
        adView?.kill()
    }


}
