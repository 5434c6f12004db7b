package com.garmefen.play.ui.main.profile

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Pushes the first entry down by the header's height, so the list starts below the header image
 * and scrolls over it.
 */
class ProfileHeaderDecorator(private val headerHeight: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Only adapter position 0 is pushed. The other rows keep zero offsets and follow it.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = headerHeight
        }
    }
}
