package com.garmefen.play.ui.channel

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garmefen.play.R

/**
 * Leaves a double margin below the last row, so it does not end flush with the screen.
 */
class StreamsItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Compared with the adapter's item count, so the margin goes to the last item of the data,
        // not the last row on screen.
        if (parent.getChildAdapterPosition(view) == state.itemCount - 1) {
            outRect.bottom = view.context.resources.getDimensionPixelSize(R.dimen.zn_margin_double)
        }
    }
}
