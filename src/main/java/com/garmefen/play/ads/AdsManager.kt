/*
 * Loads a remote ad configuration once, starts only the ad SDKs whose vendors appear in it, and
 * builds one interstitial provider for each interstitial entry. initialize must run first. It
 * restores the install and last-interstitial timestamps, creates the main-thread handler that
 * serves queued load requests, and starts the fetch whose success calls initSDKs. Playback pause
 * and resume events go through showInterstitial, which checks app visibility, a free period after
 * install and a minimum gap between interstitials. After a PLAY-triggered ad is dismissed,
 * playback of the saved currentStream resumes. Banner placements are looked up in the same
 * type-grouped map.
 */
package com.garmefen.play.ads

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.aerserv.sdk.AerServSdk
import com.google.android.gms.ads.MobileAds
import com.garmefen.play.Common
import com.garmefen.play.R
import com.garmefen.play.ads.banner.AdMobMRecBannerView
import com.garmefen.play.ads.banner.AerServMRecBannerView
import com.garmefen.play.ads.banner.BannerAdsViewWrapper
import com.garmefen.play.ads.banner.FacebookMRecBannerView
import com.garmefen.play.ads.interstitial.AdMobInterstitialAdsProvider
import com.garmefen.play.ads.interstitial.AerServInterstitialAdsProvider
import com.garmefen.play.ads.interstitial.FacebookInterstitialAdsProvider
import com.garmefen.play.ads.interstitial.InstreamaticInterstitialAdsProvider
import com.garmefen.play.ads.interstitial.InterstitialAdCallback
import com.garmefen.play.ads.interstitial.InterstitialAdsProvider
import com.garmefen.play.api.AdsApi
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.data.application.AppStateManager
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.bus.ShowRewardedDialog
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.model.AdConfig
import com.garmefen.play.model.AppAdConfig
import com.garmefen.play.ui.set
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class AdsManager {

    internal val sharedPreferences: SharedPreferences = Common.instance.sharedPreferences!!

    /**
     * Entries grouped by ad type. initSDKs replaces the whole map, and it stays empty until a
     * config arrives, so banner lookups return null before then.
     */
    private var adConfigMap: Map<AdConfig.TypeEnum, List<AdConfig>> = HashMap()
    /**
     * Providers are kept in config order, and showInterstitial walks them in that order, so
     * earlier entries take priority.
     */
    private val interstitialsList: MutableList<InterstitialAdsProvider> = ArrayList()

    /**
     * Stream to start again once a PLAY-triggered interstitial is dismissed.
     */
    internal var currentStream: StreamInfo? = null

    private var mainHandler: Handler? = null
    var initialized: Boolean = false
    /**
     * Epoch millis of the last displayed interstitial, persisted so the rate gap survives
     * restarts; 0 means none yet.
     */
    internal var lastInterstitialTime: Long = 0
    /**
     * Read in onInterstitialDismissed to decide whether playback resumes.
     */
    internal var lastInterstitialAdTriggersEnum: AdConfig.TriggersEnum? = null
    private var installTime: Long = 0

    /**
     * Together with successfullyFetchedAdConfig, keeps fetchAdConfig from starting a second
     * request while one is pending or after one has succeeded.
     */
    var isFetchingAdConfig: Boolean = false
    var successfullyFetchedAdConfig: Boolean = false

    private var adsAPI: ANRetrofit<AdsApi>? = null

    /**
     * Builds the Retrofit wrapper on first access and reuses it afterwards.
     */
    private val adsApi: ANRetrofit<AdsApi>
        get() {
            if (adsAPI == null) {
                adsAPI = ANRetrofit(Common.instance.apiUrl, AdsApi::class.java)
            }
            return adsAPI!!
        }

    fun initialize() {
        Log.d(TAG, "initialize")

        lastInterstitialTime = sharedPreferences.getLong(KEY_LAST_INTERSTITIAL_TIME, 0L)
        installTime = sharedPreferences.getLong(KEY_INSTALL_TIME, 0L)

        // First run: record now as the install time so the free period counts from here.
        if (installTime == 0L) {
            installTime = System.currentTimeMillis()
            sharedPreferences.edit().putLong(KEY_INSTALL_TIME, installTime).apply()
        }

        // Queued ad loads run on the main thread; the rewarded load has no provider to ask yet.
        if (mainHandler == null) mainHandler = Handler(Looper.getMainLooper()) { message ->
            if (message.what == WHAT_LOAD_INTERSTITIAL) interstitialsList.forEach { it.loadInterstitial() }
            // Returning true tells Handler that the message was consumed.
            true
        }

        // Runs after the handler exists, so loads queued by initSDKs have somewhere to go.
        fetchAdConfig()
    }

    private fun fetchAdConfig() {
        if (this.isFetchingAdConfig || successfullyFetchedAdConfig) return

        isFetchingAdConfig = true
        // The request runs on an io thread and results arrive on the main thread, so initSDKs and
        // both flags are only touched there.
        adsApi.service?.appConfigs
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(Consumer { data ->
                    Log.d(TAG, "Successfully fetched AppAdConfig")
                    initSDKs(data)
                    isFetchingAdConfig = false
                    successfullyFetchedAdConfig = true
                }, Consumer { e ->
                    isFetchingAdConfig = false
                    // Clearing both flags lets a later initialize call try the fetch again.
                    successfullyFetchedAdConfig = false
                    Log.e(TAG, "Error fetching AdConfig", e)
                })
    }

    fun initSDKs(appAdConfig: AppAdConfig) {
        val context = Common.instance.context
        val adsList = appAdConfig.appAds
        // A null or empty list returns before anything changes, leaving initialized as it was and
        // the previous map in place.
        if (adsList.isNullOrEmpty()) return

        adConfigMap = adsList
                .groupBy { adConfig -> adConfig.type }

        // Grouped by vendor only to decide which SDKs to start: an SDK starts if an entry of any
        // type names its vendor.
        val vendorAdsMap = adsList.groupBy { adConfig -> adConfig.vendor }


        if (vendorAdsMap.containsKey(AdConfig.VendorEnum.FACEBOOK)) {
            AudienceNetworkInitializerHelper.initialize(context)
            Log.d(TAG, "Facebook SDK initialized...")
        }

        if (vendorAdsMap.containsKey(AdConfig.VendorEnum.ADMOB)) {
            MobileAds.initialize(context)
            Log.d(TAG, "Admob SDK initialized...")
        }

        if (vendorAdsMap.containsKey(AdConfig.VendorEnum.AERSERV)) {
            AerServSdk.init(context, context.getString(R.string.cfg_aerserv_app_id))
            // Consent is passed right after init, taken from ApplicationsManager's current value.
            AerServSdk.setGdprConsentFlag(context, ApplicationsManager.INSTANCE.gdprUserConsent)
            Log.d(TAG, "Aerserv SDK initialized..." + AerServSdk.getSdkVersion())
        }

        // Providers must exist before the loads queued below reach the handler; a delay of 0 posts
        // the message, so it runs on a later turn of the main looper, after this method returns.
        initInterstitial(context)
        initRewarded(context)

        //queue preloading of interstitial
        requestAdLoad(0, WHAT_LOAD_INTERSTITIAL)
        //queue preloading of rewarded
        requestAdLoad(0, WHAT_LOAD_REWARDED)

        // Set even when the config holds no interstitial or banner entries.
        initialized = true

    }

    /**
     * Without an INTERSTITIAL group, providers from a previous config stay in the list.
     */
    private fun initInterstitial(context: Context) {
        if (!adConfigMap.containsKey(AdConfig.TypeEnum.INTERSTITIAL))
            return

        // Cleared so a second config does not add providers alongside the old ones.
        interstitialsList.clear()

        val interstitialConfig = adConfigMap[AdConfig.TypeEnum.INTERSTITIAL]
        interstitialConfig?.forEach { adConfig ->
            var adsProvider: InterstitialAdsProvider? = null
            // A vendor not listed here leaves adsProvider null, and the entry is skipped.
            when (adConfig.vendor) {
                AdConfig.VendorEnum.ADMOB -> adsProvider = AdMobInterstitialAdsProvider(context, adConfig)
                AdConfig.VendorEnum.FACEBOOK -> adsProvider = FacebookInterstitialAdsProvider(context, adConfig)
                AdConfig.VendorEnum.AERSERV -> adsProvider = AerServInterstitialAdsProvider(context, adConfig)
                AdConfig.VendorEnum.INSTREAMATIC -> adsProvider = InstreamaticInterstitialAdsProvider(context, adConfig)
            }

            adsProvider?.setInterstitialCallback(object : InterstitialAdCallback {
                override fun onInterstitialLoaded() {

                }

                override fun onInterstitialDismissed() {
                    // Preloads the next ad at once, so a later trigger finds one ready.
                    adsProvider?.loadInterstitial()
                    // Only a PLAY trigger held playback back, because onStreamResumed skips
                    // internalPlay when an ad is shown, so only then does the stream start here.
                    if (lastInterstitialAdTriggersEnum == AdConfig.TriggersEnum.PLAY)
                        PlayerManager.getInstance().internalPlay(currentStream)
                }

                override fun onInterstitialError(s: String) {
                    // Queues a load of every provider one minute later. requestAdLoad first drops
                    // any pending request, so repeated errors push the retry back rather than
                    // stacking up.
                    requestAdLoad(AD_REQUEST_DELAY_MS, WHAT_LOAD_INTERSTITIAL)

                }

                override fun onInterstitialDisplayed() {
                    // The rate gap is measured from display, not from dismissal.
                    lastInterstitialTime = System.currentTimeMillis()
                    sharedPreferences.set(KEY_LAST_INTERSTITIAL_TIME, lastInterstitialTime)
                }
            })

            if (adsProvider != null)
                interstitialsList.add(adsProvider)

        }

    }

    private fun initRewarded(context: Context) {
    }

    /**
     * Removing pending messages with the same what first keeps at most one queued request of each
     * kind. Nothing happens until initialize has created the handler.
     */
    internal fun requestAdLoad(delay: Long, message: Int) {
        mainHandler?.removeMessages(message)
        if (delay > 0) mainHandler?.sendEmptyMessageDelayed(message, delay)
        else mainHandler?.sendEmptyMessage(message)
    }

    fun onStreamPaused(currentStream: StreamInfo?) {
        this.currentStream = currentStream
        if (currentStream != null)
            showInterstitial(AdConfig.TriggersEnum.PAUSE)
    }

    fun onStreamResumed(currentStream: StreamInfo?) {
        this.currentStream = currentStream
        // When an ad is shown, playback waits for onInterstitialDismissed; otherwise it starts
        // here.
        if (currentStream != null && !showInterstitial(AdConfig.TriggersEnum.PLAY)) {
            PlayerManager.getInstance().internalPlay(currentStream)
        }
    }

    private fun showInterstitial(triggersEnum: AdConfig.TriggersEnum): Boolean {
        // Only providers whose config passes the time check and lists the trigger are considered.
        // A failed one is reloaded, and the search moves on to the next match.
        for (adsProvider in interstitialsList) {
            val adConfig = adsProvider.adConfig
            if (canShowInterstitial(adConfig) && adConfig.triggers.contains(triggersEnum)) {
                if (adsProvider.isFailedToLoad()) {
                    adsProvider.loadInterstitial()
                    continue
                } else if (adsProvider.isInterstitialLoaded()) {
                    lastInterstitialAdTriggersEnum = triggersEnum
                    adsProvider.showInterstitial()
                    return true
                } else
                    adsProvider.loadInterstitial()
                break
            }
        }
        return false
    }

    fun showRewardedDialogIfEligible(st: StreamInfo?) {
        if (st == null)
            return

        if (isEligibleForRewardedAds(st)) {
            Log.d(TAG, "Is eligible for rewarded. Showing the rewarded dialog")
            UIEventBus.getInstance().post(ShowRewardedDialog(st))
        } else {
            Log.d(TAG, "Rewarded video not eligible. Not showing the rewarded dialog")
            // Not eligible: playback starts at once.
            PlayerManager.getInstance().internalPlay(st)
        }
    }

    private fun isEligibleForRewardedAds(st: StreamInfo): Boolean {
        return false
    }

    fun showRewardedVideo(st: StreamInfo?) {
        if (st == null)
            return

        currentStream = st
    }

    fun hasBanner(adPlacementEnum: AdConfig.PlacementEnum): Boolean {
        return getBannerAdConfig(adPlacementEnum) != null
    }

    /**
     * Returns the first banner entry for the placement, in config order, or null.
     */
    fun getBannerAdConfig(adPlacementEnum: AdConfig.PlacementEnum): AdConfig? {
        if (!adConfigMap.containsKey(AdConfig.TypeEnum.BANNER))
            return null

        adConfigMap[AdConfig.TypeEnum.BANNER]?.forEach { adConfig ->
            if (adConfig.placement == adPlacementEnum)
                return adConfig
        }
        return null
    }

    /**
     * Returns null when no banner entry matches or when the vendor has no view here, as with
     * INSTREAMATIC.
     */
    fun createBannerMRecView(context: Context, adPlacementEnum: AdConfig.PlacementEnum): BannerAdsViewWrapper? {
        val adConfig = getBannerAdConfig(adPlacementEnum)
        val vendor = adConfig?.vendor
        if (adConfig != null && vendor != null) {
            when (vendor) {
                AdConfig.VendorEnum.ADMOB -> return AdMobMRecBannerView(context, adConfig)
                AdConfig.VendorEnum.FACEBOOK -> return FacebookMRecBannerView(context, adConfig)
                AdConfig.VendorEnum.AERSERV -> return AerServMRecBannerView(context, adConfig)
            }
        }
        return null
    }

    private fun canShowInterstitial(config: AdConfig?): Boolean {
        // Config values are multiplied by 1000 to compare with millis, so a free time of 3600
        // becomes 3600000. A null config or value falls back to 24 hours free and a 10-minute gap.
        val free = config?.getFreeTime()?.times(1000) ?: DEFAULT_NO_INTERSTITIAL_TIME
        val rate = config?.getRate()?.times(1000) ?: DEFAULT_AD_RATE
        return canShowInterstitial(free.toLong(), rate.toLong())
    }

    private fun canShowInterstitial(free: Long, rate: Long): Boolean {
        val now = System.currentTimeMillis()
        Log.d(TAG, "canShowInterstitial: free-> $free, rate-> $rate,lastInterstitialTime-> $lastInterstitialTime, current time-> $now")

        // Checks run in order: the app is visible, the free period since install is over, and the
        // gap since the last interstitial is over. Example: with a rate of 600000 and the last ad
        // 300000 ms ago, this logs "ad pause not over" and returns false.
        if (!AppStateManager.getInstance().isAppVisible) {
            Log.d(TAG, "app not visible")
        } else if (now - installTime < free) {
            Log.d(TAG, "free time not over")
        } else if (now - lastInterstitialTime < rate) {
            Log.d(TAG, "ad pause not over")
        } else {
            return true
        }

        return false
    }

    /**
     * True until setDontShowAudioPermissionDialog stores the flag.
     */
    fun shouldShowAudioPermissionDialog(): Boolean {
        return !sharedPreferences.getBoolean(KEY_DONT_SHOW_AUDIO_PERMISSION_DIALOG, false)
    }

    fun setDontShowAudioPermissionDialog() {
        sharedPreferences.edit().putBoolean(KEY_DONT_SHOW_AUDIO_PERMISSION_DIALOG, true).apply()
    }

    companion object {

        private const val TAG = "AdsManager"

        private const val WHAT_LOAD_INTERSTITIAL = 1

        private const val WHAT_LOAD_REWARDED = 2

        private const val WHAT_INIT = 3

        /**
         * 60000 ms retry delay after a load error.
         */
        private const val AD_REQUEST_DELAY_MS: Long = 1 * 60 * 1000//1 minute in millis

        private const val KEY_LAST_INTERSTITIAL_TIME = "last_interstitial_time"
        private const val KEY_INSTALL_TIME = "install_time"
        private const val KEY_DONT_SHOW_AUDIO_PERMISSION_DIALOG = "dont_show_audio_perm_dialog"

        private const val DEFAULT_NO_INTERSTITIAL_TIME = (24 * 60 * 60 * 1000).toLong()//24 hours in millis
        private const val DEFAULT_AD_RATE = (10 * 60 * 1000).toLong()//10 minutes in millis

        /**
         * One shared instance, created when the companion is first used. Its constructor reads
         * Common.instance.sharedPreferences at that moment, so Common must be ready first.
         */
        val instance = AdsManager()
        @JvmName("instanceOf") fun getInstance() = instance
    }


}
