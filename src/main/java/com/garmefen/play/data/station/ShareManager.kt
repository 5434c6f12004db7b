/*
 * Builds and launches Android text shares for Realm stations, channels and streams, and fetches
 * share-code details through a Retrofit-backed API. share() joins shareMessage() and shareUrl()
 * into one ACTION_SEND text and shows a chooser from the application context. A single instance is
 * created eagerly and exposed through the companion object.
 */
package com.garmefen.play.data.station

import android.content.Intent
import com.garmefen.play.Common
import com.garmefen.play.R
import com.garmefen.play.api.ShareApi
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.ShareCodeData
import io.reactivex.Observable
import io.realm.RealmObject

class ShareManager private constructor() {

    private var shareUrl: String? = null

    val shareApi: ANRetrofit<ShareApi> =
            ANRetrofit<ShareApi>(Common.getInstance().apiUrl, ShareApi::class.java)

    companion object {

        private val TAG = ShareManager::class.java.simpleName

        @JvmField val instance: ShareManager = ShareManager()

        fun getInstance(): ShareManager {

            return instance
        }
    }

    fun initialize() {
        shareUrl = Common.getInstance().shareUrl
    }

    /**
     * Any other RealmObject type, or a null shareLink, yields an empty string.
     */
    fun shareUrl(realmObj: RealmObject): String {

        return when (realmObj) {
            is com.garmefen.play.data.realm.model.Station -> realmObj.shareLink ?: ""
            is Channel -> realmObj.shareLink ?: ""
            is Stream -> realmObj.shareLink ?: ""
            else -> ""
        }
    }

    fun shareMessage(realmObj: RealmObject): String {

        // Templates use "%@" placeholders. A station's name fills the first one and the
        // application name fills every later one, and the name must be non-null or !! throws.
        // Channel and stream templates put the same text into every placeholder.
        return when (realmObj) {
            is com.garmefen.play.data.realm.model.Station -> StringsManager.getInstance()
                    .getString(R.string.an_share_station_content)
                    .replaceFirst("%@", realmObj.name!!, true)
                    .replace("%@", Common.getInstance().applicationName, true)

            is Channel -> StringsManager.getInstance()
                    .getString(R.string.an_share_channel_content)
                    .replace("%@", "${realmObj.station?.name} - ${realmObj.name!!}", true)

            is Stream -> {
                // Live streams name only the station, while recordings name the channel and the
                // stream.
                if (realmObj.live) {

                    StringsManager.getInstance().getString(R.string.an_share_live_content)
                            .replace("%@", "${realmObj.station?.name}", true)
                }
                else {

                    StringsManager.getInstance().getString(R.string.an_share_record_content)
                            .replace("%@", "${realmObj.channel?.name} - ${realmObj.name}", true)
                }
            }

            else -> ""
        }
    }

    fun share(realmObj: RealmObject) {

        val sharingIntent = Intent(Intent.ACTION_SEND).apply {

            type = "text/plain"
            // The message and the link are joined by one space into a single plain-text extra.
            putExtra(Intent.EXTRA_TEXT, "${shareMessage(realmObj)} ${shareUrl(realmObj)}")
        }

        Intent.createChooser(sharingIntent, StringsManager.getInstance().getString(R.string.an_share))
                .apply {

                    // The chooser is started from Common's context rather than from an Activity,
                    // and a non-Activity context needs this new-task flag to start an activity.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                .also {

                    Common.getInstance().context.startActivity(it)
                }
    }

    fun getShareCodeDetails(url: String): Observable<ShareCodeData>? {

        // This returns null when the wrapper has no service, so callers must handle a null
        // Observable.
        return shareApi.service?.getShareCodeDetails(url)
    }
}
