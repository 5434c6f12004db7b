/*
 * Brings up the app's data layer in the background and reports the outcome on initializeSubject,
 * retrying every two seconds until it succeeds. An attempt initializes storage, player, networking
 * and ads, skipping any that are already marked initialized. It then starts the managers and
 * MediaPlayerService and waits for the first profile. With a profile id it loads the application
 * and waits for that init result. Success starts the remaining managers, while any failure, thrown
 * error or missing id schedules a new attempt.
 */
package com.garmefen.play.data

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.garmefen.play.Profiler
import com.garmefen.play.ads.AdsManager
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.notifications.NotificationManager
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.realm.RealmManager
import com.garmefen.play.data.station.ChannelsManager
import com.garmefen.play.data.station.DownloadManager
import com.garmefen.play.data.station.ShareManager
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.media.MediaPlayerService
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.CountryUtils
import io.reactivex.subjects.ReplaySubject
import org.jetbrains.anko.doAsync

class Initializer(
    var context: Context
) {

    /**
     * Replays only the latest result, so a late subscriber still learns whether the most recent
     * attempt succeeded or failed.
     */
    val initializeSubject: ReplaySubject<Boolean> = ReplaySubject.createWithSize(1)
    /**
     * Created with no Looper argument, it binds to the constructing thread's Looper. So
     * instance(context) must be called on a thread that has one, such as the main thread, and
     * retries are posted there.
     */
    val handler: Handler = Handler()
    private var currentActivity: AppCompatActivity? = null
    var initialized = false

    /**
     * The stored activity is read only when an attempt succeeds and is passed to
     * StatisticsManager, so it is null if none was set by then.
     */
    fun setCurrentActivity(activity: AppCompatActivity) {
        currentActivity = activity
    }

    init {
        initialize()
    }

    fun initialize() {
        // Runs off the main thread because the steps below include blocking work such as the
        // connection pool HEAD request. A step that throws fails this attempt, which is retried.
        doAsync({ e -> Log.e(TAG, "initialize failed", e); initializationFail() }) {
            Profiler.instance.start(TAG + ":initialize")
            Profiler.instance.start(TAG + ":init")
            Log.d(TAG, "initFabric")
            // These initialized checks make a retry skip steps that finished in an earlier
            // attempt; the four manager calls below run on every attempt.
            if (!RealmManager.instance.initialized) {
                RealmManager.instance.initialize(context)
            }
            if (!PlayerManager.instance.initialized) {
                PlayerManager.instance.initialize()
            }
            if (!RetrofitUtils.initialized) {
                RetrofitUtils.initialize(context)
            }
            if (!ANRetrofit.initialized) {
                ANRetrofit.init(context)
            }
            Log.d(TAG, "initAds")
            if (!AdsManager.instance.initialized) {
                Log.d(TAG, "initializeAds")
                AdsManager.instance.initialize()
            }
            Profiler.instance.end(TAG + ":init")
            Profiler.instance.start(TAG + ":managers")
            ApplicationsManager.INSTANCE.initialize()
            ProfileManager.instance.initialize()
            StationsManager.instance.initialize()
            ChannelsManager.instance.initialize()
            Profiler.instance.end(TAG + ":managers")

            context.startService(Intent(context, MediaPlayerService::class.java))

            // Only the first profile emission is used; without take(1) a later profile change
            // would rerun this chain and report a result again.
            ProfileManager.instance.profileSubject.take(1).subscribe({ profile ->
                if (profile.id != null) {
                    ApplicationsManager.INSTANCE.loadApplication()
                    // Likewise only the application's first init value decides this attempt: true
                    // means success, while false or an error means failure.
                    ApplicationsManager.INSTANCE.initSubject.take(1).subscribe ({
                            i -> if (i) {
                            initializationSuccess(currentActivity)
                        } else {
                            Log.d(TAG, "language init failed")
                            initializationFail()
                        }
                    }, {
                        e -> Log.d(TAG, "profile init failed", e)
                        initializationFail()
                    })
                } else {
                    Log.d(TAG, "profile init failed")
                    initializationFail()
                }
            }, {
                e -> Log.d(TAG, "profile init failed", e)
                initializationFail()
            })
        }
    }

    /**
     * Country-specific preloading runs only when the profile has a country; initialized and the
     * subject change only after all managers are started.
     */
    fun initializationSuccess(activity: AppCompatActivity?) {
        Log.d(TAG, "success")
        CountryUtils.refreshCountries()
        if (ProfileManager.instance.countryIso != null) {
            StationsManager.instance.preloadRecommended()
            ChannelsManager.instance.preloadRecommended()
        }
        DownloadManager.instance.initialize()
        ShareManager.instance.initialize()
        NotificationManager.instance.initialize()
        StatisticsManager.instance.initialize(activity)
        ApplicationsManager.INSTANCE.cleanupOrphan()
        initialized = true
        initializeSubject.onNext(true)
        Profiler.instance.end(TAG + ":initialize")
    }

    fun initializationFail() {
        Log.d(TAG, "fail")
        initialized = false
        initializeSubject.onNext(false)
        Profiler.instance.end(TAG + ":initialize")
        // Retries never stop: each failure posts one new attempt after 2000 ms, so a lasting
        // failure repeats every two seconds.
        handler.postDelayed ( {
            initialize()
        }, 2000)
    }

    companion object {

        val TAG: String = Initializer::class.java.simpleName

        var instance: Initializer? = null
            private set

        /**
         * Creates the single instance on the first call, which starts initializing at once; later
         * calls return it and ignore their context.
         */
        fun instance(context: Context): Initializer {
            if (instance == null) {
                instance = Initializer(context)
            }
            return instance!!
        }
    }

}
