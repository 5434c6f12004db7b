/*
 * Animates the player panel from a slide offset between 0 and 1. The video frame is scaled and
 * moved by a ResizeAndMoveTransformer toward a mini size. At the same time, the collapse view
 * moves down by the status bar height, and the mini player fades out while the collapse and logo
 * views fade in. The transformer is created only after the video frame's first layout, so onSlide
 * calls before that move only the other views. The status bar height starts from a dimension
 * resource and is replaced by the top window inset when one arrives.
 */
package com.garmefen.play.ui.player

import android.util.Log
import android.view.View
import androidx.core.view.ViewCompat
import com.garmefen.play.R

class PlayerTransformerUtil(private val view : View, private val videoFrame : View, private val collapse: View, private val miniPlay: View,
                            private val logoContainer: View, private val miniPlayer: View)
{
    /**
     * Kept so that updateVideoSize can reapply the current slide position after a size change.
     */
    private var lastSlideOffset = 0.0f
    private val TAG = PlayerTransformerUtil::class.java.simpleName
    private var videoTransformer: ResizeAndMoveTransformer? = null
    private var videoMiniWidth = 0
    private var videoMiniHeight = 0
    private var statusBarHeight = 0

    init
    {
        setupVideo()
        setupStatusBar()
    }

    private fun setupVideo()
    {
        videoMiniWidth = videoFrame.context.resources.getDimensionPixelSize(R.dimen.video_player_mini_width)
        videoMiniHeight = videoFrame.context.resources.getDimensionPixelSize(R.dimen.video_player_mini_height)

        // create the transformer once the video frame has been laid out
        videoFrame.addOnLayoutChangeListener(object : View.OnLayoutChangeListener
        {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int)
            {
                if (videoTransformer == null)
                {
                    // Starts with scale and position 1.0, which matches slide offset 0, since
                    // onSlide passes 1 - offset.
                    videoTransformer = ResizeAndMoveTransformer(videoFrame).apply {
                        targetWidth = videoMiniWidth
                        targetHeight = videoMiniHeight
                        targetMarginTop = 0
                        updateScale(1.0f)
                        updatePosition(1.0f)
                    }
                }
                // Removes itself after the first layout, so the transformer is built only once.
                v?.removeOnLayoutChangeListener(this)
            }
        })
    }

    private fun setupStatusBar()
    {
        statusBarHeight = videoFrame.context.resources.getDimensionPixelSize(R.dimen.status_bar_height)

        // Returns the insets unchanged after recording their top value, so the height used by
        // onSlide follows the real window.
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            statusBarHeight = insets.systemWindowInsetTop
            insets
        }
    }

    fun onSlide(slideOffset : Float)
    {
        Log.d(TAG, "onSlide = $slideOffset")
        lastSlideOffset = slideOffset
        videoTransformer?.updateScale(1.0f - slideOffset)
        videoTransformer?.updatePosition(1.0f - slideOffset)
        // For example, with a status bar of 72 px and offset 0.5, the collapse view sits at y =
        // 36.
        collapse.y = statusBarHeight *  slideOffset
        miniPlayer.alpha = 1 - slideOffset
        collapse.alpha = slideOffset
        logoContainer.alpha = slideOffset
        // The mini play control is hidden only at exactly 1.0; every other offset, including 0.99,
        // keeps it visible.
        if (slideOffset == 1.0f)
        {
            miniPlay.visibility = View.GONE
        }
        else
        {
            miniPlay.visibility = View.VISIBLE
        }
    }

    /**
     * If the transformer does not exist yet, the new size is still used when it is created,
     * because creation reads these fields.
     */
    fun updateVideoSize(width: Int, height: Int)
    {
        videoMiniWidth = width
        videoMiniHeight = height
        videoTransformer?.targetWidth = videoMiniWidth
        videoTransformer?.targetHeight = videoMiniHeight
        onSlide(lastSlideOffset)
    }

    fun hideVideoPlayer()
    {
        // INVISIBLE rather than GONE keeps the frame's layout space, so the transformer's geometry
        // is preserved.
        videoFrame.visibility = View.INVISIBLE
    }

    fun showVideoPlayer()
    {
        videoFrame.visibility = View.VISIBLE
    }

    fun clean()
    {
    }
}
