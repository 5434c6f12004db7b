/*
 * Keeps app-wide configuration for the player. It downloads the application record and its
 * localized strings from the API, stores the metadata in shared preferences and fields, and writes
 * languages, strings, pagers and player resources into a Realm. All work on the realm field runs
 * on one background HandlerThread created by initialize, so initialize must be called before
 * loadApplication; otherwise the posted work and subscription tracking are skipped.
 * loadApplication picks or restores a language, refreshes metadata, then signals readiness through
 * initSubject, which loadStrings or the fallback paths feed with true or false. The getters read
 * back what updateAppMetadata stored, and handleUrl routes resource URLs either to stored records
 * or to refresh calls.
 */
package com.garmefen.play.data.application

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.HandlerThread
import android.text.TextUtils
import android.util.Log
import android.webkit.URLUtil
import android.net.Uri
import com.garmefen.play.Common
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.api.ApplicationsApi
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.data.bus.OpenChannelEvent
import com.garmefen.play.data.bus.OpenStationEvent
import com.garmefen.play.data.bus.OpenStreamEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.carousels.CarouselsManager
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.realm.RealmManager
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.realm.model.ZNLanguage
import com.garmefen.play.data.realm.model.ZNString
import com.garmefen.play.data.realm.model.Pager as PagerRealm
import com.garmefen.play.data.station.ChannelsManager
import com.garmefen.play.data.station.DownloadManager
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.data.station.StreamsManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Application
import com.garmefen.play.model.Pager
import com.garmefen.play.model.PlayerResources
import com.garmefen.play.model.SMSAuthConfig
import com.garmefen.play.ui.set
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.ReplaySubject
import io.realm.Realm
import java.util.Locale

/**
 * The private constructor leaves the companion's INSTANCE as the only object, so all callers share
 * its fields and its realm thread.
 */
class ApplicationsManager private constructor() {

    val applicationsApi: ANRetrofit<ApplicationsApi> = ANRetrofit(Common.instance.apiUrl, ApplicationsApi::class.java)

    /**
     * Opened on the realmHandler thread in initialize; Realm instances are thread-confined, so
     * every use of this field is posted to realmHandler.
     */
    var realm: Realm? = null
    var realmHandler: Handler? = null
    /**
     * Holds only the latest readiness value, so late subscribers still receive it; loadApplication
     * replaces the subject, so observers must subscribe after that call to see its result.
     */
    var initSubject: ReplaySubject<Boolean> = ReplaySubject.createWithSize(1)
    /**
     * Created in initialize; until then the add calls in refreshPager, refreshPlayerResources and
     * loadStrings do nothing.
     */
    private var subscriptions: CompositeDisposable? = null

    /**
     * Null means not yet read; it is filled lazily by isDisabledDownload and overwritten by
     * updateAppMetadata.
     */
    private var disableDownload: Boolean? = null
    var language: String? = null
    var languageName: String? = null
    /**
     * These fields are set only by updateAppMetadata, so they keep their defaults until an
     * application download succeeds.
     */
    var smsAuthConfig: SMSAuthConfig? = null
    var gdprUserConsent: Boolean? = null
    var gdprCountry: Boolean = false
    var streamQueryParams: Map<String, String>? = null
    var appName: String? = null

    companion object {
        internal val TAG = ApplicationsManager::class.java.simpleName
        val INSTANCE = ApplicationsManager()
        /**
         * INSTANCE, instance and instanceOf (from Java) all return the same object.
         */
        val instance get() = INSTANCE
        @JvmName("instanceOf") fun getINSTANCE() = INSTANCE
    }

    fun initialize() {
        Profiler.instance.start("${TAG}:init")
        // The guard makes repeated initialize calls reuse the existing thread instead of starting
        // another.
        if (realmHandler == null) {
            val thread = HandlerThread(TAG)
            thread.start()
            realmHandler = Handler(thread.looper)
            // Posted rather than run here so the Realm is opened on the handler thread that later
            // uses it.
            realmHandler?.post { realm = RealmManager.instance.newRealmInstance() }
        }

        applicationsApi.service?.getPager(null, null)
        // Must exist before any refresh method adds its subscription.
        subscriptions = CompositeDisposable()
        Profiler.instance.end("${TAG}:init")
    }

    fun loadApplication() {
        Log.d(TAG, "load application")
        // A fresh subject per load keeps a result from an earlier load from being replayed to new
        // subscribers.
        initSubject = ReplaySubject.createWithSize(1)

        realmHandler?.post {
            val sharedPreferences = Common.instance.sharedPreferences
            language = sharedPreferences.getString("language", null)

            // The display name is looked up among languages stored by an earlier
            // updateLanguagesInDb; if none is stored, languageName becomes null and the else
            // branch below re-detects it from the download.
            language?.let {
                languageName = realm?.where(ZNLanguage::class.java)?.equalTo("id", it)?.findFirst()?.name
            }

            Log.d(TAG, "language=" + language + "-" + languageName)

            // if there is a language set, load it
            if (language != null && languageName != null) {
                // With a known language the app can start from cached strings: success refreshes
                // metadata and languages, and readiness depends on whether strings for this
                // language already exist in Realm.
                downloadApplication().observeOn(Schedulers.computation()).subscribe({ app ->
                    Log.d(TAG, "new application downloaded")
                    updateAppMetadata(app)

                    // Hop back to the realm thread, because this callback runs on the computation
                    // scheduler.
                    realmHandler?.post {
                        val strings = realm?.where(ZNString::class.java)?.equalTo("language", language)?.findAll()
                        if (strings == null || strings.size == 0) {
                            // no strings for this language, needs to init
                            Log.d(TAG, "there is no string for this language")
                            // With initStage true, loadStrings signals readiness once the download
                            // finishes or fails.
                            loadStrings(true)
                        } else {
                            Log.d(TAG, "language already loaded")
                            StringsManager.instance.initStrings(strings)
                            // Cached strings let the app start now; loadStrings(false) then
                            // refreshes them without sending a second readiness value.
                            initSubject.onNext(true)
                            loadStrings(false)
                        }
                        // Update languages
                        realm?.executeTransaction {
                            updateLanguagesInDb(app)
                        }
                    }
                }
                ) { e ->
                    Log.e(TAG, "couldn't load application", e)
                    // Offline path: the same cached-strings check as above, but without new
                    // metadata.
                    realmHandler?.post {
                        val strings = realm?.where(ZNString::class.java)?.equalTo("language", language)?.findAll()
                        if (strings == null || strings.size == 0) {
                            // no strings for this language, needs to init
                            Log.d(TAG, "there is no string for this language")
                            loadStrings(true)
                        } else {
                            Log.d(TAG, "language already loaded")
                            loadStrings(false)
                            // For example, a Zeno app whose user has no countryIso stays blocked
                            // with false even though strings are cached.
                            if (Common.instance.isZenoRadioApp && null == ProfileManager.instance.countryIso) {
                                Log.d(TAG, "it is a Zeno app and the user hasn't selected any country, so cannot continue")
                                initSubject.onNext(false)
                            } else {
                                Log.d(TAG, "the user already selected country or is not a zeno radio, so the app can start")
                                StringsManager.instance.initStrings(strings)
                                initSubject.onNext(true)
                            }
                        }
                    }
                }
            } else {
                // otherwise pick the language from the downloaded application
                downloadApplication().observeOn(Schedulers.computation()).subscribe({ app ->
                    updateAppMetadata(app)

                    // try to detect which of the available languages
                    // is the best for the user

                    if (language == null) {
                        // Matches against the device's three-letter ISO 639 code, e.g. a device in
                        // English gives "eng"; if several entries match, the last one wins.
                        for (localization in app.localizations) {
                            // if it contains
                            if (localization.id.equals(Locale.getDefault().isO3Language, ignoreCase = true)) {
                              language = localization.id
                              languageName = localization.name
                            }
                        }
                    } else {
                        // The language came from preferences but had no stored name, so the name
                        // is taken from the downloaded list.
                        for (localization in app.localizations) {
                            if (localization.id == language) {
                                languageName = localization.name
                            }
                        }
                    }

                    // just pick the first one
                    if (language == null) {
                        // first() throws on an empty localizations list, so this fallback needs at
                        // least one entry.
                        val first = app.localizations.first()
                        language = first.id
                        languageName = first.name
                    }

                    // save language
                    sharedPreferences["language"] = language
                    // Languages are written before loadStrings(true), which emits readiness once
                    // the strings are stored.
                    realmHandler?.post {
                        realm?.executeTransaction {
                            updateLanguagesInDb(app)
                            // and download strings to realm
                            loadStrings(true)
                        }
                    }
                }) { e ->
                    Log.e(TAG, "couldn't load application", e)
                    // With no language and no download there is nothing to show, so startup is
                    // reported as failed.
                    initSubject.onNext(false)
                }
            }

            // also initialize carousels
            CarouselsManager.instance.initialize()
        }
    }

    fun isGdprCountry(): Boolean {
        return gdprCountry
    }
    fun isGdprUserConsent(): Boolean? {
        return gdprUserConsent
    }

    /**
     * The local consent flag changes only after the server accepts it; on failure it keeps its old
     * value. This subscription is not added to subscriptions.
     */
    fun sendGdprUserConsent(enableUserConsent: Boolean) {
        applicationsApi.service
            ?.setGdprUserConsent(Common.instance.applicationName, enableUserConsent)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(Schedulers.computation())
            ?.subscribe(
                {
                    gdprUserConsent = enableUserConsent
                }
            ) { e ->
                Log.e(
                    TAG,
                    "could not update user consent $enableUserConsent",
                    e
                )
            }
    }

    /**
     * Fetches one pager on the io scheduler and stores it on the realm thread; the Profiler span
     * ends as soon as the request is subscribed, not when it completes.
     */
    fun refreshPager(appName: String, pagerName: String) {
        Profiler.instance.start("$TAG:refreshPager $pagerName")
        val disposable = applicationsApi.service?.getPager(appName, pagerName)?.subscribeOn(Schedulers.io())
            ?.observeOn(Schedulers.computation())
            ?.subscribe({ remotePager ->
                realmHandler?.post {
                    // updatePager may create objects, so it must run inside this transaction.
                    realm?.executeTransaction { updatePager(remotePager, pagerName, realm!!) }
                }
            }) { e -> Log.w(TAG, "refreshPager failed $pagerName", e) }
        disposable?.let { subscriptions?.add(it) }
        Profiler.instance.end("$TAG:refreshPager $pagerName")
    }

    /**
     * Deletes channels with no station and streams missing a station or channel unless downloaded,
     * then any stream or channel flagged deleted, whether downloaded or not.
     */
    fun cleanupOrphan() {
        realmHandler?.post {
            Realm.getDefaultInstance().use {
                it.executeTransaction {
                    Log.d(TAG, "cleanup orphans....")
                    val orphanChannels = realm?.where(Channel::class.java)?.findAll()?.filter { it.stationRef === null }?.forEach { it.delete() }
                    Log.d(TAG, "Found orphan channels to delete" + orphanChannels)

                    val orphanStreams = realm?.where(Stream::class.java)?.findAll()?.filter {
                        !DownloadManager.instance.isStreamDownloaded(it) &&
                            (it.stationRef === null || it.channelRef === null)
                    }?.forEach { it.delete() }
                    Log.d(TAG, "Found orphan streams to delete" + orphanStreams)

                    // cleanup deleted
                    realm?.where(Stream::class.java)?.equalTo("deleted", true)?.findAll()?.deleteAllFromRealm()
                    realm?.where(Channel::class.java)?.equalTo("deleted", true)?.findAll()?.deleteAllFromRealm()
                }
            }
        }
    }

    @JvmName("isPremiumPackageOf") fun isPremiumPackage() = isPremiumPackage
    /**
     * Premium means updateAppMetadata stored a non-empty premiumPackageId; null and empty both
     * give false.
     */
    val isPremiumPackage: Boolean
        get() = Common.instance.sharedPreferences.getString("premiumPackageId", null).isNullOrEmpty().not()

    /**
     * Empty string when no key has been stored.
     */
    val youtubeApiKey: String
        get() = Common.instance.sharedPreferences.getString("youtubeApiKey", "") ?: ""

    /**
     * The plus tab appears only for a premium package, an unsubscribed user and a build whose
     * cfg_zeno_app resource is true.
     */
    fun hasPlusTab(): Boolean {
        return isPremiumPackage && !ProfileManager.instance.isSubscribed && Common.instance.context.resources.getBoolean(R.bool.cfg_zeno_app)
    }

    fun getContentType(): Application.ContentTypeEnum? {
        // Null when no content type was saved; fromValue decides how stored values map to the
        // enum.
        val value = Common.instance.sharedPreferences.getString("contentType", null) ?: return null
        return Application.ContentTypeEnum.fromValue(value)
    }

    /**
     * True for VIDEO or MIXED; hasVideoTab below also needs MIXED, plus the show_videos_tab flag.
     */
    fun hasVideoContent(): Boolean {
        return (
            getContentType() === Application.ContentTypeEnum.VIDEO ||
            getContentType() === Application.ContentTypeEnum.MIXED
        )
    }

    private val showVideosTab : Boolean
        get() = Common.instance.sharedPreferences.getBoolean("show_videos_tab", false)

    // read from the preferences on first use, then cached
    val isDisabledDownload: Boolean
        get() {
            if (disableDownload == null) {
                disableDownload = Common.instance.sharedPreferences.getBoolean("disabled_download", false)
            }
            return disableDownload ?: false
        }

    fun hasVideoTab(): Boolean {
        return getContentType() === Application.ContentTypeEnum.MIXED && showVideosTab
    }

    /**
     * Each access builds a new request whose results arrive on the main thread; null is returned
     * when the service is unavailable.
     */
    val freeResourcesObservable: Observable<PlayerResources>?
        get() {
            return applicationsApi.service?.getFreeResources()?.subscribeOn(Schedulers.io())?.observeOn(
                AndroidSchedulers.mainThread()
            )
        }

    /**
     * Used by handleUrl for streams not in Realm: fetches the resource bundle for one id and
     * merges its stations, channels and streams through updatePlayerResources.
     */
    fun refreshPlayerResources(resourceId: String) {
        Profiler.instance.start("${TAG}:refreshPlayerResources:$resourceId")
        // The transaction is posted to realmHandler, whose thread opened the realm field.
        val disposable = applicationsApi.service?.getPlayerResources(listOf(resourceId))
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(Schedulers.computation())
            ?.subscribe({ resources ->
                realmHandler?.post { realm?.executeTransactionAsync { updatePlayerResources(resources, it) } }
            }) { e -> Log.w(TAG, "refreshPlayerResources failed", e) }
        disposable?.let { subscriptions?.add(it) }
        Profiler.instance.end("${TAG}:refreshPlayerResources:$resourceId")
    }

    /**
     * Upserts the pager whose id is pagerName: it is created when absent, then merged with remote
     * data. Must be called inside a write transaction on the given realm, and the returned object
     * belongs to that realm.
     */
    fun updatePager(remotePager: Pager, pagerName: String, realm: Realm) : PagerRealm {
        var pager = realm.where(PagerRealm::class.java).equalTo("id", pagerName).findFirst()
        if (pager == null) {
            Log.d(TAG, "createPager $pagerName")
            pager = realm.createObject(PagerRealm::class.java, pagerName)
        }

        // The boolean only controls logging; the pager is returned whether or not anything
        // changed.
        if (pager.updateWithRemoteData(remotePager)) {
            Log.d(TAG, "updatePager $pagerName")
        }
        return pager
    }

    fun handleUrl(url: String, postEvent: Boolean, realm: Realm, context: Context) {
        // Empty URLs are ignored.
        if (TextUtils.isEmpty(url)) return
        if (postEvent) Log.d(TAG, "Handle URL: $url")

        if (url.startsWith("station://")) {
            val id = Utils.getResourceIdFromUrl(url)
            val station = realm.where(Station::class.java).equalTo("id", id).findFirst()

            // With postEvent false, a stored station is still refreshed, so this path also serves
            // as a silent update.
            if (station != null && postEvent) {
                UIEventBus.instance.post(OpenStationEvent(id))
            } else {
                StationsManager.instance.refreshStation(id) { success ->
                    if (success && postEvent) {
                        UIEventBus.instance.post(OpenStationEvent(id))
                    }
                }
            }
        } else if (url.startsWith("channel://")) {
            val id = Utils.getResourceIdFromUrl(url)
            val channel = realm.where(Channel::class.java).equalTo("id", id).findFirst()
            if (channel != null && postEvent) {
                UIEventBus.instance.post(OpenChannelEvent(id))
            } else {
                // Unlike stations, a refreshed channel does not post an open event afterwards.
                ChannelsManager.instance.refreshChannel(id)
            }
        } else if (url.startsWith("stream://")) {
            val id = Utils.getResourceIdFromUrl(url)
            val stream = realm.where(Stream::class.java).equalTo("id", id).findFirst()
            if (stream != null && postEvent) {
                UIEventBus.instance.post(OpenStreamEvent(stream))
            } else {
                // Missing streams are fetched as player resources; no event is posted when they
                // arrive.
                refreshPlayerResources(id)
            }
        } else if (postEvent) {
            // Any other URL is opened externally, and only when postEvent is true.
            openLink(url, context)
        }
    }

    /**
     * Stations are written first so the channel step can find them by stationId in the same realm,
     * and channels precede streams; each stream is attached to its station when live and to its
     * channel otherwise.
     */
    fun updatePlayerResources(playerResources: PlayerResources, realm: Realm) {

        playerResources.stations.forEach { StationsManager.instance.updateStation(it, realm) }

        playerResources.channels.forEach {
            val updatedChannel = ChannelsManager.instance.updateChannel(it, realm)
            // A channel whose station is absent from the realm is stored but not linked.
            it.stationId?.let {
                val station = realm.where(Station::class.java).equalTo("id", it).findFirst()
                if (station != null) {
                    ChannelsManager.instance.addChannelToStation(updatedChannel, station)
                }
            }
        }

        playerResources.streams.forEach { stream ->
            StreamsManager.instance.updateStream(stream, realm)
            if (stream.live) {
                StreamsManager.instance.addLiveStreamToStation(
                    stream.id, stream.stationId, realm
                )
            } else {
                StreamsManager.instance.addStreamToChannel(
                    stream.id, stream.channelId, realm
                )
            }
        } // add to the ref
    }

    // note: lang is something like "eng" for english, "spa" for spanish, etc...
    fun changeLanguage(lang: String) {
        Log.d(TAG, "changeLanguage $lang")
        // Persisting first matters because loadApplication reads the language back from
        // preferences.
        Common.instance.sharedPreferences.set("language", lang)
        loadApplication()
    }

    /**
     * Without an SMS config the limit is 0, so any count, including 0, counts as exceeded.
     */
    fun countSkipExcedeed(currentCount: Int): Boolean {
        return currentCount >= smsSkippableCount()
    }

    fun smsSkippableCount(): Int {
        if (smsAuthConfig != null) {
            return smsAuthConfig!!.skippableCount
        }
        return 0
    }

    /**
     * False when no SMS config is set.
     */
    val isHardStop: Boolean
        get() = if (smsAuthConfig != null) smsAuthConfig!!.hardStop else false

    val isSmsAuthEnabled: Boolean
        get() = smsAuthConfig != null

    /**
     * With no config the result is true; with displayAfter 3, counts of 3 and above return true
     * and 2 returns false.
     */
    fun countAppStartsExcedeed(currentCount: Int): Boolean {
        return smsAuthConfig?.let {
            currentCount >= it.displayAfter
        } ?: true
    }

    private fun callPayPhoneAuth(app: Application) {
        if (app.payfoneAuthRequired) {
            ProfileManager.instance.callPayphoneAuthenticate()
        }
    }

    /**
     * Only strings that URLUtil accepts as valid URLs are opened, and nothing happens for a null
     * context.
     */
    private fun openLink(url: String, context: Context?) {

        if (URLUtil.isValidUrl(url)) {
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            context?.startActivity(i)
        }
    }

    /**
     * Writes through the realm field, so callers must be on the realm thread inside a transaction,
     * as both callers in loadApplication are.
     */
    internal fun updateLanguagesInDb(app: Application) {
        app.localizations.forEach { localization ->
            Log.d(TAG, "addLanguage " + localization.id + "-" + localization.name)
            val language = ZNLanguage()
            language.id = localization.id
            language.name = localization.name
            realm?.insertOrUpdate(language)
        }
    }

    /**
     * Only sets the io scheduler, so callers pick where results are observed; service!! throws if
     * the service is not available.
     */
    internal fun downloadApplication(): Observable<Application> {
        return applicationsApi.service!!
            .getApplication(Common.instance.applicationName, ProfileManager.instance.carrier)
            .subscribeOn(Schedulers.io())
    }

    /**
     * Called on the computation thread after each successful download; it keeps the cached
     * disableDownload in step with the stored preference so isDisabledDownload does not return an
     * old value.
     */
    internal fun updateAppMetadata(app: Application) {
        Common.instance.sharedPreferences["premiumPackageId"] = app.premiumPackageId
        Common.instance.sharedPreferences["youtubeApiKey"] = app.youtubeApiKey
        Common.instance.sharedPreferences["contentType"] = app.contentType?.toString()
        Common.instance.sharedPreferences["show_videos_tab"] = app.showVideoTab ?: false
        Common.instance.sharedPreferences["disabled_download"] = app.downloadsDisabled
        disableDownload = app.downloadsDisabled

        smsAuthConfig = app.smsAuth
        gdprCountry = app.gdprCountry
        gdprUserConsent = app.gdprUserConsent

        streamQueryParams = app.streamQueryParams

        // Requests authentication only when the app record sets payfoneAuthRequired.
        callPayPhoneAuth(app)

        // downloads are disabled: remove all downloaded streams
        if (disableDownload == true) {
            DownloadManager.instance.deleteAllStreams()
        }
    }

    /**
     * @param initStage will only be true if this method is being called
     * during the initial state
     */
    internal fun loadStrings(initStage: Boolean) {
        // Strings are requested for the current language field, so language must be set before
        // this runs.
        Log.d(TAG, "loadStrings")
        val observable = applicationsApi.service!!
            .getStrings(Common.instance.applicationName, language)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.computation())

        val disposable = observable.subscribe(
            { result ->
                realmHandler?.post {
                    realm?.executeTransaction {
                        Log.d(TAG, "update ${result.size} strings for $language")
                        for ((stringId, value) in result) {
                            val string: ZNString = ZNString()
                            // The key joins language and id, e.g. "eng-title" for id "title" in
                            // "eng", so the same id in two languages gives separate keys.
                            string.key = "$language-$stringId"
                            string.id = stringId
                            string.value = value
                            string.language = language
                            realm?.insertOrUpdate(string)
                        }
                        Log.d(TAG, "update finished")
                    }

                    // Read after the transaction commits, so StringsManager gets the merged set,
                    // including strings from earlier loads.
                    val updatedStrings = realm?.where(ZNString::class.java)?.equalTo("language", language)?.findAll()
                    if (updatedStrings != null && updatedStrings.size > 0) {
                        StringsManager.instance.initStrings(updatedStrings)
                        // Outside the initial stage no readiness value is sent, so an app that has
                        // already started is not signalled again.
                        if (initStage) {
                            initSubject.onNext(true)
                        }
                    } else {
                        Log.d(TAG, "no strings found")
                        if (initStage) {
                            initSubject.onNext(false)
                        }
                    }
                }
            }
        ) { e ->
            Log.e(TAG, "error loading strings", e)
            // If a later background refresh fails, the started app keeps its cached strings.
            if (initStage) {
                initSubject.onNext(false)
            }
        }

        subscriptions?.add(disposable)
    }
}
