/*
 * Reuses ChannelsListView to show favourite channels, capped at six, under a fixed header text.
 * initialize only asks ChannelsManager to refresh favourites, with the call timed by Profiler.
 * setChannels trims the list before passing it to the parent.
 */
package com.garmefen.play.ui.main.home

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.station.ChannelsManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Event
import com.garmefen.play.ui.main.channels.ChannelsListView
import com.garmefen.play.ui.views.Themable

class FavoriteChannelsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                     defStyleAttr: Int = 0) : ChannelsListView(context, attrs, defStyleAttr), Themable {
    private val DISPLAY_LIMIT = 6

    fun initialize() {
        Profiler.getInstance().start("$TAG:initialize")
        ChannelsManager.getInstance().refreshFavorites()
        Profiler.getInstance().end("$TAG:initialize")
    }

    /**
     * A null list is ignored, so the current channels and header stay as they were.
     */
    override fun setChannels(channels: List<Channel>?, screen: Event.ScreenEnum) {
        if (channels != null) {
            val text = StringsManager.getInstance().getString(R.string.an_favorite_shows_title)

            // Eight channels give subList(0, 6), a view of the first six; six or fewer pass
            // through unchanged.
            if (channels.size > DISPLAY_LIMIT) {
                super.setChannels(channels.subList(0, DISPLAY_LIMIT), screen)
            } else {
                super.setChannels(channels, screen)
            }
            // The header is set after the parent has rendered the channels.
            val header  = findViewById<TextView>(R.id.header)
            header.text = text
        }
    }
}
