/*
 * Backs a RecyclerView of selectable tags in which every row shares one click listener. That
 * listener maps the clicked view back to its adapter position through the RecyclerView recorded in
 * onAttachedToRecyclerView. It then passes the matching Tag to the ItemSelectionCallback and
 * rebinds every row. The adapter needs an attached RecyclerView: until one is recorded, clicks do
 * nothing.
 */
package com.garmefen.play.ui.main.profile.addstation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garmefen.play.R
import com.garmefen.play.model.Tag
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.itemselector.ItemSelectionCallback

/**
 * Adapter for the tag selection list
 */
class TagSelectorAdapter(private val tags: List<Tag>, private val itemSelectionCallback: ItemSelectionCallback<Tag>) : RecyclerView.Adapter<TagSelectorAdapter.ViewHolder>() {

    /**
     * A single listener instance is created once and handed to every ViewHolder, so no per-row
     * lambdas are allocated.
     */
    private val clickListener: View.OnClickListener
    private var recyclerView: RecyclerView? = null

    init {
        clickListener = View.OnClickListener { view ->
            // get child adapter position
            val position = recyclerView?.getChildAdapterPosition(view)
            // A null position means no RecyclerView is attached; a negative one is
            // RecyclerView.NO_POSITION, for example while the row is being removed. Either way the
            // click is ignored.
            if (position != null && position >= 0) {
                itemSelectionCallback.onItemSelected(tags[position])
                // Rebinds every row after the callback has run.
                notifyDataSetChanged()
            }
        }
    }

    /**
     * @param parent   the parent [View] to inflate the item view
     * @param viewType int view type
     * @return [ViewHolder]
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val rootView = LayoutInflater.from(parent.context).inflate(R.layout.tag_item, parent, false)
        return ViewHolder(rootView, clickListener)
    }

    override fun getItemCount(): Int {
        return tags.size
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only the final row hides its divider; with three tags, position 2 gets isLastOne true.
        holder.bind(tags[position], position == tags.size - 1)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * Holder for a tag item
     */
    class ViewHolder(itemView: View, listener: View.OnClickListener) : RecyclerView.ViewHolder(itemView) {

        init {
            // The listener is set once, when the holder is created, and not on every bind.
            itemView.setOnClickListener(listener)
        }

        fun bind(tag: Tag, isLastOne: Boolean) {
            itemView.findViewById<TextView>(R.id.title_textView).setTextColor(UIResources.getInstance().colorT)
            itemView.findViewById<TextView>(R.id.title_textView).text=tag.name
            // INVISIBLE rather than GONE keeps the last row the same height as the others.
            itemView.findViewById<View>(R.id.border).visibility=if(isLastOne)View.INVISIBLE else View.VISIBLE

        }
    }
}
