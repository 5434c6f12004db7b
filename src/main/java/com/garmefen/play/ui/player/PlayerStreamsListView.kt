/*
 * Shows a vertical list of rows for the streams of the current stream's channel below a header,
 * and resizes a separate top panel to match. The inflated layout's first child is kept, and each
 * updateView call rebuilds every row after it through setStreams. The rows are a window of at most
 * 15 PlayerStreamView rows near the current stream. With zero or one stream, the header is hidden
 * and the panel keeps its normal height. initialize sets the header text, applyTheme colours the
 * header, the background and any Themable children, and clean releases the fragment and
 * subscription.
 */
package com.garmefen.play.ui.player

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.views.Themable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.player_stream_list.view.header

open class PlayerStreamsListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), Themable
{
    val TAG = this.javaClass.simpleName
    private var fragment: ContentFragment? = null
    private var currentChannelId: String? = null
    private var subscription: Disposable? = null

    fun updateView(stream: Stream?, topPanel : View)
    {
        currentChannelId = stream?.channel?.id
        // YouTube-typed streams get an empty list, so setStreams hides the header and shrinks the
        // panel for them.
        val streams = if (Utils.isYoutube(stream?.type)) ArrayList<Stream>() else stream?.channel?.streams
        setStreams(stream, streams, topPanel)
    }

    init
    {
        LayoutInflater.from(context).inflate(R.layout.player_stream_list,this, true)
        orientation = LinearLayout.VERTICAL
        applyTheme()
    }

    fun initialize(fragment : ContentFragment)
    {
        Profiler.getInstance().start("$TAG:initialize")
        this.fragment = fragment

        header.text = StringsManager.getInstance().getString(R.string.an_episodes)
        Profiler.getInstance().end("$TAG:initialize")
    }

    private fun setStreams(currentStream : Stream?, streams : List<Stream>?, topPanel : View)
    {
        // Removes every child after index 0, so rows from the previous stream never pile up; with
        // a single child the count is 0 and nothing is removed.
        removeViews(1, childCount - 1)

        try
        {
            // The height is written into the panel's existing params object; any error here,
            // including a failed cast, ends the rebuild silently in the catch below.
            val params = topPanel.layoutParams as ConstraintLayout.LayoutParams
            val count = streams?.size ?: 0
            if (count == 0 || count == 1)
            {
                header.visibility = View.GONE
                params.height = topPanel.context.resources.getDimensionPixelSize(R.dimen.player_top_panel_height)
                return
            }

            params.height = topPanel.context.resources.getDimensionPixelSize(R.dimen.player_top_panel_height_expanded)
            header.visibility = View.VISIBLE

            val margin = context.resources.getDimensionPixelSize(R.dimen.zn_margin_double)
            // The window start moves back 10 when fewer than 10 streams follow the current one.
            // For example, with 30 streams and the current one at 25, 30-25=5 is below 10, so the
            // start is 15. At index 5 the start stays 5, and a stream that is not found starts at
            // 0.
            var streamIndex = streams?.indexOf(currentStream) ?: 0
            if (streamIndex != -1)
            {
                if (count - streamIndex < 10)
                    streamIndex = if (streamIndex - 10 >= 0) streamIndex - 10 else 0
            }
            else
                streamIndex = 0

            // show at most 15 rows starting around the current stream
            var lastIndex = streams?.size ?: streamIndex + 1
            // Caps the window at 15 rows: 30 streams starting at 5 give rows 5 to 19, while 8
            // streams starting at 0 give all 8.
            if (lastIndex - streamIndex > 15)
                lastIndex = streamIndex + 15

            streams?.subList( streamIndex, lastIndex)?.forEach {
                val view = PlayerStreamView(context)
                header.visibility = View.VISIBLE
                val height = resources.getDimensionPixelSize(R.dimen.stream_row_height)
                val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, height)
                layoutParams.setMargins(margin, 0 , margin, 0)
                view.setStream(it)
                addView(view, layoutParams)
            }
        }
        catch (e : Throwable)
        {
        }
    }

    // Final because init calls it; a subclass override would run before the subclass's own fields
    // are set up.
    final override fun applyTheme()
    {
        header.setTextColor(UIResources.getInstance().colorT)
        setBackgroundColor(UIResources.getInstance().colorB1)

        // Rows added by setStreams are re-themed here as well, so a theme change reaches rows that
        // already exist.
        for (i in 0 until childCount)
        {
            val view = getChildAt(i)
            if (view is Themable)
                view.applyTheme()
        }
    }

    fun clean()
    {
        fragment = null
        subscription?.dispose()
        subscription = null
    }
}
