/*
 * Turns touch events on a view into swipe callbacks through a GestureDetector, and onTouch returns
 * the detector's result. A bottom swipe can fire in two ways: during a drag, from onScroll, or at
 * the end, from onFling. The swipedBottom flag, which onDown resets for each new gesture, stops
 * one gesture from firing it twice. Only onSwipeBottom is abstract. The top, right and left
 * callbacks are final empty functions, so a subclass cannot override them.
 */
package com.garmefen.play.ui.player

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

abstract class SwipeListener(val ctx: Context): View.OnTouchListener
{
    companion object
    {
        private const val SWIPE_THRESHOLD = 60
        private const val SWIPE_VELOCITY_THRESHOLD = 100
    }

    // Updated on every scroll event, so the 200 ms gap is measured from the previous scroll event,
    // not from the last swipe.
    private var lastSwipeMillis = System.currentTimeMillis()

    // Set when a drag of the current gesture fired a bottom swipe, so its fling does not fire again.
    private var swipedBottom = false

    private val gestureDetector: GestureDetector

    init
    {
        gestureDetector = GestureDetector(ctx, GestureListener())
    }

    fun onSwipeTop() {}

    abstract fun onSwipeBottom()

    fun onSwipeRight() {}

    fun onSwipeLeft() {}

    override fun onTouch(v: View, event: MotionEvent): Boolean
    {
        return gestureDetector.onTouchEvent(event)
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener()
    {
        override fun onDown(e: MotionEvent): Boolean
        {
            swipedBottom = false
            return super.onDown(e)
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean
        {
            // a downward drag after a pause of more than 200 ms counts as a bottom swipe
            val millis = System.currentTimeMillis()
            // GestureDetector reports distanceY as previous Y minus current Y, so -10 means the
            // finger moved more than 10 px down. During a steady drag, events arrive well under
            // 200 ms apart, so only the first downward step after a pause can fire.
            if (millis - lastSwipeMillis > 200)
            {
                if (distanceY < -10) {
                    swipedBottom = true
                    onSwipeBottom()
                }
            }

            lastSwipeMillis = System.currentTimeMillis()
            return super.onScroll(e1, e2, distanceX, distanceY)
        }

        /**
         * The larger axis of travel decides the direction, and a swipe needs more than 60 px of
         * travel and more than 100 px/s of velocity. For example, diffX = -80, diffY = 20 and
         * velocityX = -500 give a left swipe.
         */
        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean
        {
            var result = false
            try
            {
                val diffY = e2.y - e1.y
                val diffX = e2.x - e1.x
                if (Math.abs(diffX) > Math.abs(diffY))
                {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD)
                    {
                        if (diffX > 0)
                        {
                            onSwipeRight()
                        } else
                        {
                            onSwipeLeft()
                        }
                        result = true
                    }
                }
                else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD)
                {
                    if (diffY > 0)
                    {
                        // A downward fling still counts as handled even when the drag already
                        // fired the bottom swipe.
                        if (!swipedBottom) onSwipeBottom()
                    }
                    else
                    {
                        onSwipeTop()
                    }
                    result = true
                }
            }
            catch (exception: Exception)
            {
                // On an exception the fling is reported as unhandled, because result stays false.
                exception.printStackTrace()
            }

            return result
        }
    }
}
