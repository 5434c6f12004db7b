/*
 * Wraps an Instreamatic voice-ad engine behind the interstitial provider interface. The first load
 * builds the engine, binds a view module and a voice module, registers this object for ad and
 * voice events, and then preloads. Later calls only preload, and only when no ad is ready. Engine
 * events are handled on the main activity's UI thread. They set the loaded and failed flags that
 * the query methods report, and they pass display and dismissal to the registered callback.
 * showInterstitial plays only after READY has arrived and while nothing is playing.
 */
package com.garmefen.play.ads.interstitial

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

import androidx.core.content.ContextCompat

import com.google.android.gms.ads.AdListener
import com.instreamatic.adman.Adman
import com.instreamatic.adman.AdmanRequest
import com.instreamatic.adman.Region
import com.instreamatic.adman.Type
import com.instreamatic.adman.event.AdmanEvent
import com.instreamatic.adman.voice.AdmanVoice
import com.instreamatic.adman.voice.VoiceEvent
import com.garmefen.play.ads.AdsManager
import com.garmefen.play.data.bus.ShowInstreamaticPermissionDialog
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.model.AdConfig
import com.garmefen.play.ui.MainActivity

class InstreamaticInterstitialAdsProvider(
    private val context: Context,
    override val adConfig: AdConfig
) : AdListener(), InterstitialAdsProvider, AdmanEvent.Listener,
    VoiceEvent.Listener {

    private val TAG = InstreamaticInterstitialAdsProvider::class.java.name
    private var adman: Adman? = null

    /**
     * Set by READY and cleared by NONE, SKIPPED, COMPLETED and FAILED. It gates both the preload
     * in load and the play in showInterstitial.
     */
    private var isIntstreamaticLoaded = false
    private var interstitialAdCallback: InterstitialAdCallback? = null
    /**
     * Set only by FAILED and cleared only by a later READY, so it stays true while a retry is
     * still loading.
     */
    private var wasFailed = false
    /**
     * The permission dialog is posted at most once per instance. After that, checkPermission
     * returns true even if the permission is still missing.
     */
    private var askedAboutMicrophone = false

    override fun onAdmanEvent(event: AdmanEvent?) {
        Log.d(TAG, "onAdmanEvent: " + event?.type?.name)
        // Flag writes and callbacks all run on the UI thread. When there is no current activity,
        // the event is dropped and no state changes.
        MainActivity.activity?.runOnUiThread {
            event?.let {
                when (event.type) {
                    AdmanEvent.Type.NONE -> {
                        isIntstreamaticLoaded = false
                    }
                    AdmanEvent.Type.READY -> {
                        isIntstreamaticLoaded = true
                        wasFailed = false
                    }
                    AdmanEvent.Type.STARTED -> {
                        interstitialAdCallback?.onInterstitialDisplayed()
                        // This only pauses the player; nothing in this class resumes it.
                        PlayerManager.instance.pause()

                    }
                    AdmanEvent.Type.SKIPPED,
                    AdmanEvent.Type.COMPLETED -> {
                        isIntstreamaticLoaded = false
                        // After a skipped or completed ad the next one is preloaded at once, so
                        // another show can follow without an explicit load call; the owner is told
                        // the ad closed, so playback held back for it goes on.
                        adman?.preload()
                        interstitialAdCallback?.onInterstitialDismissed()
                    }
                    AdmanEvent.Type.FAILED -> {
                        isIntstreamaticLoaded = false
                        wasFailed = true
                    }
                    else -> {

                    }
                }
            }
        }

    }

    /**
     * Voice events are only logged and change no state.
     */
    override fun onVoiceEvent(event: VoiceEvent) {
        when (event.type) {
            VoiceEvent.Type.UPDATE -> {
                Log.d(TAG, "onVoiceEvent: " + event.type.name + " -- " + event.transcript)
            }
            VoiceEvent.Type.RESPONSE -> {
                Log.d(TAG, "onVoiceEvent: " + event.type.name + " -- " + event.response.action)

            }
            else -> {
                Log.d(TAG, "onVoiceEvent: " + event.type.name)

            }
        }
    }

    fun load() {
        if (adman == null) {
            // Without a current activity no engine is built and the call does nothing, so a later
            // load tries again.
            MainActivity.activity?.let { activity ->
                // Falls back to a default site id when the ad unit is not numeric
                val siteId: Int = try {
                    // For example, an adUnit of "42" becomes site id 42, and any text that toInt
                    // rejects takes the default.
                    adConfig.adUnit.toInt()
                } catch (t: Throwable) {
                    1063
                }

                val admanRequest = AdmanRequest.Builder()
                    .setSiteId(siteId)
                    .setRegion(Region.GLOBAL)
                    .setType(Type.VOICE)
                    .build()


                adman = Adman(context, admanRequest)
                adman?.bindModule(DemoVoiceAdmanView(activity))
                adman?.bindModule(AdmanVoice(context))
                // These two registrations route engine state changes to onAdmanEvent and voice
                // results to onVoiceEvent.
                adman?.dispatcher?.addListener(AdmanEvent.TYPE, this)
                adman?.dispatcher?.addListener(VoiceEvent.TYPE, this)

                // Now that adman is set, the recursive call takes the else branch and preloads. If
                // checkPermission posts the dialog instead, nothing is preloaded until load runs
                // again.
                if (checkPermission()) load()
            }
        } else if (!isIntstreamaticLoaded) {
            // Also reached while an earlier preload is still in flight, because the flag changes
            // only when an event arrives.
            adman?.preload()
        }


    }

    override fun isInterstitialLoaded(): Boolean {
        return isIntstreamaticLoaded
    }

    override fun loadInterstitial() {
        load()
    }

    override fun showInterstitial() {
        // When adman is null, isPlaying == false is false, so showing before load does nothing.
        // sendCanShow is sent before play.
        if (adman?.isPlaying == false && isIntstreamaticLoaded) {
            adman?.sendCanShow()
            adman?.play()
        }
    }

    override fun setInterstitialCallback(interstitialAdCallback: InterstitialAdCallback?) {
        this.interstitialAdCallback = interstitialAdCallback
    }

    override fun isFailedToLoad(): Boolean {
        return wasFailed
    }

    private fun checkPermission(): Boolean {
        // The dialog is requested only when the permission is missing, no earlier request was made
        // and the manager allows it. Every other case returns true and loading goes ahead.
        if (!askedAboutMicrophone && ContextCompat.checkSelfPermission(context,Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (AdsManager.instance.shouldShowAudioPermissionDialog()) {
                askedAboutMicrophone = true
                UIEventBus.instance.post(ShowInstreamaticPermissionDialog())
                return false
            }
        }
        return true
    }
}
