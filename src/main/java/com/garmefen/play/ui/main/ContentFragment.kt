/*
 * Gives its subclasses a Realm instance for the span of their view, opened in onViewCreated and
 * closed in onDestroyView, and turns Realm queries on stations, channels, streams, carousels and
 * pagers into RxJava observables. Every query chains nullable calls on the realm field, so it
 * returns null while that field is null, as it is before the first onViewCreated. Collection
 * queries run findAll and map each changeset to its whole collection, so each emission holds the
 * full current result. Single-object queries run findFirst and emit the object itself. Stream
 * queries are narrowed by media type through two private helpers that exclude lists of type names.
 */
package com.garmefen.play.ui.main

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.fragment.app.Fragment

import com.garmefen.play.Utils
import com.garmefen.play.data.realm.RealmManager
import com.garmefen.play.data.realm.model.Carousel
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.realm.model.Pager
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.station.DownloadManager
import com.garmefen.play.ui.MainActivity
import com.garmefen.play.ui.isDownloadable

import io.reactivex.Observable
import io.realm.Realm
import io.realm.RealmQuery
import io.realm.RealmResults
import io.realm.Sort

abstract class ContentFragment : Fragment() {
    /**
     * Set to a new instance on every onViewCreated and closed in onDestroyView, but never set back
     * to null, so after onDestroyView it still points to the closed instance.
     */
    var realm: Realm? = null
    /**
     * Taken from the runtime class, so log lines carry the concrete subclass name.
     */
    val TAG: String = javaClass.simpleName

    /**
     * The cast fails with an exception unless the fragment is attached to a MainActivity.
     */
    fun openFragment(fragment: ContentFragment) {
        (activity as MainActivity).openFragment(fragment)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d(TAG, "onViewCreated")
        // Paired with the close in onDestroyView, so each view lifecycle has its own Realm
        // instance.
        realm = RealmManager.getInstance().newRealmInstance()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        realm?.close()
    }

    fun getFreeStations(): Observable<List<Station>>? {
        // This is a link query over a list, so a station matches if any one of its live streams
        // has premiumContent false. A station with one free and one premium stream is included.
        val results: RealmResults<Station>? = realm?.where(Station::class.java)?.equalTo("liveStreams.premiumContent", false)?.sort("priority")?.findAll()
        return results?.asChangesetObservable()?.map { changeSet ->
            changeSet.collection
        }
    }

    fun getStationObservable(stationId: String): Observable<Station>? {
        // If no station has this id, findFirst gives null and the method returns null rather than
        // an empty observable.
        return realm?.where(Station::class.java)?.equalTo("id", stationId)?.findFirst()?.asChangesetObservable<Station>()?.map {
            it.`object`
        }
    }

    fun getStationsObservableByTag(tagId: String): Observable<List<Station>>? {
        val results: RealmResults<Station>? = realm?.where(Station::class.java)?.equalTo("tagId", tagId)?.sort("priority")?.findAll()
        return results?.asChangesetObservable()?.map { changeSet ->
            changeSet.collection
        }
    }

    fun getStationsObservable(): Observable<List<Station>>? {
        val results: RealmResults<Station>? = realm?.where(Station::class.java)?.sort("priority")?.findAll()
        return results?.asChangesetObservable()?.map { changeSet ->
            changeSet.collection
        }
    }

    // Any subscription to this observable must be disposed when done
    fun getChannelObservable(channelId: String): Observable<Channel>? {
        // Like the station lookup, this returns null when no channel has this id.
        return realm?.where(Channel::class.java)?.equalTo("id", channelId)?.findFirst()?.asChangesetObservable<Channel>()?.map {
            it.`object`
        }
    }

    /**
     * Without the JvmName, this getter's JVM name would clash with getFavoriteStationsObservable()
     * below. The other properties declared this way rename their getters for the same reason.
     */
    @get:JvmName("favoriteStationsObservableOf") val favoriteStationsObservable get() = getFavoriteStationsObservable()
    fun getFavoriteStationsObservable(): Observable<List<Station>>? {
        val results: RealmResults<Station>? = realm?.where(Station::class.java)?.equalTo("favorite", true)?.sort("priority")?.findAll()
        return results?.asChangesetObservable()?.map { changeSet ->
            changeSet.collection
        }
    }

    fun getRecommendedStationsObservable(maxStations: Int): Observable<List<Station>>? {
        // A recommendedOrder of -1 excludes a station, and 0 or more includes it. With 10 matches
        // and maxStations 4, each emission holds the 4 lowest orders. take throws on a negative
        // maxStations.
        val results: RealmResults<Station>? = realm?.where(Station::class.java)?.greaterThan("recommendedOrder", -1)?.sort("recommendedOrder")?.findAll()
        return results?.asChangesetObservable()?.map { changeSet ->
            changeSet.collection.take(maxStations)
        }
    }

    @get:JvmName("recommendedLiveVideosObservableOf") val recommendedLiveVideosObservable get() = getRecommendedLiveVideosObservable()
    fun getRecommendedLiveVideosObservable(): Observable<List<Stream>>? {
        // Filters on the linked station's recommendedOrder. There is no sort, so the order is
        // whatever findAll returns.
        val results: RealmResults<Stream>? = queryOnlyVideoStreams(realm?.where(Stream::class.java))?.equalTo("live",true)?.greaterThan("stationRef.recommendedOrder", -1)?.findAll()
        return results?.asChangesetObservable()?.map { changeSet ->
            changeSet.collection
        }
    }

    // All
    fun getChannelsObservable(): Observable<List<Channel>>? {
        // All channels, unsorted.
        val results: RealmResults<Channel>? = realm?.where(Channel::class.java)?.findAll()
        return results?.asChangesetObservable()?.map { changeSet ->
            changeSet.collection
        }
    }

    private fun getStreamsObservable(): Observable<List<Stream>>? {
        val results: RealmResults<Stream>? = realm?.where(Stream::class.java)?.findAll()
        return results?.asChangesetObservable()?.map { changeSet ->
            changeSet.collection
        }
    }

    // Only downloading ones
    fun getDownloadingStreamsObservable(): Observable<List<Stream>>? {
        // The DownloadManager check runs only when Realm emits a change, so a download that starts
        // or stops without a Realm write shows up only at the next emission.
        val results: Observable<List<Stream>>? = getStreamsObservable()
        return results?.map { it ->
            it.filter { stream -> DownloadManager.getInstance().isStreamDownloading(stream) }
        }
    }

    @get:JvmName("favoriteChannelsObservableOf") val favoriteChannelsObservable get() = getFavoriteChannelsObservable()
    fun getFavoriteChannelsObservable(): Observable<List<Channel>>? {
        val results: RealmResults<Channel>? = realm?.where(Channel::class.java)?.equalTo("favorite", true)?.findAll()
        return results?.asChangesetObservable()?.map { changeSet ->
            changeSet.collection
        }
    }

    fun getWaitingToBeDownloadedStreamsObservable(): Observable<List<Stream>>? {
        val results: Observable<List<Channel>>? = getFavoriteChannelsObservable()
        // For each favorite channel, only its first stream is checked. It is kept if it is
        // downloadable, is waiting for wifi, is not already downloading and is not a video. The !!
        // throws if a channel's streams list is null.
        return results?.map { it ->
            it.flatMap { channel -> channel.streams!!.take(1).filter { stream -> stream.isDownloadable() && stream.waitingWifiToBeDownloaded && !DownloadManager.getInstance().isStreamDownloading(stream) && !Utils.isVideo(stream) } }
        }
    }

    @get:JvmName("recommendedChannelsObservableOf") val recommendedChannelsObservable get() = getRecommendedChannelsObservable()
    fun getRecommendedChannelsObservable(): Observable<List<Channel>>? {
        val results: RealmResults<Channel>? = realm?.where(Channel::class.java)?.greaterThan("recommendedOrder", -1)?.sort("recommendedOrder")?.findAll()
        return results?.asChangesetObservable()?.map { changeSet ->
            changeSet.collection
        }
    }

    /**
     * Only channels with recommendedVideoOrder of 0 or more and a contentType of VIDEO or MIXED
     * match.
     */
    fun getRecommendedVideoShowsObservable(): Observable<List<Channel>>? {
        // The group scopes the or() to the two contentType checks.
        val results: RealmResults<Channel>? = realm?.where(Channel::class.java)?.greaterThan("recommendedVideoOrder", -1)?.sort("recommendedVideoOrder")?.beginGroup()?.equalTo("contentType",com.garmefen.play.model.Channel.ContentTypeEnum.VIDEO.toString())?.or()?.equalTo("contentType",com.garmefen.play.model.Channel.ContentTypeEnum.MIXED.toString())?.endGroup()?.findAll()
        return results?.asChangesetObservable()?.map { changeSet ->
            changeSet.collection
        }
    }

    @get:JvmName("recentLiveStreamsObservableOf") val recentLiveStreamsObservable get() = getRecentLiveStreamsObservable()
    fun getRecentLiveStreamsObservable(): Observable<List<Stream>>? {
        // Live audio streams that have been played at least once, most recently played first.
        val results: RealmResults<Stream>? = queryOnlyAudioStreams(realm?.where(Stream::class.java))?.equalTo("live",true)?.isNotNull("lastPlayingTime")?.sort("lastPlayingTime", Sort.DESCENDING)?.findAll()
        return results?.asChangesetObservable()?.map { changeSet ->
            changeSet.collection
        }
    }
    @get:JvmName("recentPodcastsObservableOf") val recentPodcastsObservable get() = getRecentPodcastsObservable()
    fun getRecentPodcastsObservable(): Observable<List<Stream>>? {
        // A progress of 0.98 or more counts as finished. Because the list is sorted newest first,
        // distinctBy keeps the most recently played stream of each channel. Streams whose channel
        // is null share the key null and collapse to one entry. The isVideo filter then drops any
        // stream that Utils still classes as video.
        val results: RealmResults<Stream>? = queryOnlyAudioStreams(realm?.where(Stream::class.java))?.equalTo("live",false)?.isNotNull("lastPlayingTime")?.lessThan("progress", 0.98)?.sort("lastPlayingTime", Sort.DESCENDING)?.findAll()
        return results?.asChangesetObservable()?.map { changeSet ->
            changeSet.collection.distinctBy { it.channel?.id }.filter { stream -> !Utils.isVideo(stream) }
        }
    }
    @get:JvmName("recentVideoLiveStreamsObservableOf") val recentVideoLiveStreamsObservable get() = getRecentVideoLiveStreamsObservable()
    fun getRecentVideoLiveStreamsObservable(): Observable<List<Stream>>? {
        val results: RealmResults<Stream>? = queryOnlyVideoStreams(realm?.where(Stream::class.java))?.equalTo("live",true)?.isNotNull("lastPlayingTime")?.sort("lastPlayingTime", Sort.DESCENDING)?.findAll()
        return results?.asChangesetObservable()?.map { changeSet ->
            changeSet.collection
        }
    }

    @get:JvmName("recentVideoPodcastsObservableOf") val recentVideoPodcastsObservable get() = getRecentVideoPodcastsObservable()
    fun getRecentVideoPodcastsObservable(): Observable<List<Stream>>? {
        val results: RealmResults<Stream>? = queryOnlyVideoStreams(realm?.where(Stream::class.java))?.equalTo("live",false)?.isNotNull("lastPlayingTime")?.lessThan("progress", 0.98)?.sort("lastPlayingTime", Sort.DESCENDING)?.findAll()
        // Same rules as recent podcasts, including one stream per channel, but with no isVideo
        // filter afterwards.
        return results?.asChangesetObservable()?.map { changeSet ->
            changeSet.collection.distinctBy { it.channel?.id }
        }
    }

    fun getCarousels(context: String): Observable<List<Carousel>>? {
        // Carousels for one context, lowest priority first.
        return realm?.where(Carousel::class.java)?.equalTo("context", context)?.sort("priority")?.findAll()?.asChangesetObservable()?.map {
            it.collection
        }
    }

    fun getPagerObservable(pagerName: String): Observable<Pager>? {
        // Returns null when no pager has this id.
        return realm?.where(Pager::class.java)?.equalTo("id", pagerName)?.findFirst()?.asChangesetObservable<Pager>()?.map {
            it.`object`
        }
    }

    /**
     * A video stream is defined here as one whose type is none of these six. Any type not listed,
     * including YOUTUBE or MP4, counts as video.
     */
    private fun queryOnlyVideoStreams(queryObj: RealmQuery<Stream>?): RealmQuery<Stream>?{
        val query = queryObj?.notEqualTo("type",com.garmefen.play.model.Stream.TypeEnum.AAC.name)
                ?.notEqualTo("type",com.garmefen.play.model.Stream.TypeEnum.CTL.name)
                ?.notEqualTo("type",com.garmefen.play.model.Stream.TypeEnum.HTML.name)
                ?.notEqualTo("type",com.garmefen.play.model.Stream.TypeEnum.MP3.name)
                ?.notEqualTo("type",com.garmefen.play.model.Stream.TypeEnum.OPUS.name)
        return query?.notEqualTo("type",com.garmefen.play.model.Stream.TypeEnum.VORBIS.name)
    }

    /**
     * This excludes only four video types, so HTML and CTL streams count as audio here even though
     * the video helper also excludes them.
     */
    private fun queryOnlyAudioStreams(queryObj: RealmQuery<Stream>?): RealmQuery<Stream>?{
        val query = queryObj?.notEqualTo("type",com.garmefen.play.model.Stream.TypeEnum.YOUTUBE.name)
                ?.notEqualTo("type",com.garmefen.play.model.Stream.TypeEnum.MP4.name)
                ?.notEqualTo("type",com.garmefen.play.model.Stream.TypeEnum.MPG.name)
        return query?.notEqualTo("type",com.garmefen.play.model.Stream.TypeEnum.DAILYMOTION.name)
    }

    // Any subscription to this observable must be disposed when done
    fun getStreamsObservableByAlphaNumericIdList(streamIds: List<String>) : Observable<List<Stream>>? {
        val query = realm?.where(Stream::class.java)
        query?.let {
            // The query becomes an OR of equality checks, for example ["a","b","c"] gives a OR b
            // OR c. An empty list matches only the literal "unknown" instead of leaving the query
            // with no condition, which would match every stream.
            val subQuery = if (streamIds.isNotEmpty()) query.equalTo("alphaNumericId", streamIds[0]) else query.equalTo("alphaNumericId", "unknown")
            for (streamId in streamIds.drop(1)) {
                // RealmQuery methods change the query and return it, so the conditions build up on
                // subQuery even though the return values are ignored.
                subQuery?.or()?.equalTo("alphaNumericId", streamId)
            }
            val results: RealmResults<Stream>? = subQuery?.findAll()
            return results?.asChangesetObservable()?.map { changeSet ->
                changeSet.collection
            }
        }
        // Reached only when realm is null.
        return null
    }

    // Any subscription to this observable must be disposed when done
    fun getStreamsObservableByIdList(streamIds: List<String>) : Observable<List<Stream>>? {
        val query = realm?.where(Stream::class.java)
        query?.let {
            // Same OR construction as the alphaNumericId lookup, but applied to the id field.
            val subQuery = if (streamIds.isNotEmpty()) query.equalTo("id", streamIds[0]) else query.equalTo("id", "unknown")
            for (streamId in streamIds.drop(1)) {
                subQuery?.or()?.equalTo("id", streamId)
            }
            val results: RealmResults<Stream>? = subQuery?.findAll()
            return results?.asChangesetObservable()?.map { changeSet ->
                changeSet.collection
            }
        }
        return null
    }

    /**
     * This and the next two overrides only log the lifecycle step after calling super.
     */
    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")

    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        Log.d(TAG, "onAttach")
    }
    override fun onStart() {
        super.onStart()
        Log.d(TAG, "onStart")
    }
}
