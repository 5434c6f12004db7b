/*
 * Supplies chat comments to a RecyclerView, with each row built as a ChatItemView, and passes a
 * tapped row's comment to an optional listener. setComments replaces the whole list and addComment
 * appends one comment; both redraw every row.
 */
package com.garmefen.play.ui.station.chat

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.garmefen.play.model.ChatComment

class ChatListViewAdapter : RecyclerView.Adapter<ChatListViewAdapter.ViewHolder>() {
    private var items = ArrayList<ChatComment>()
    var listener: OnItemClickListener? = null

    fun setComments(comments: List<ChatComment>) {
        items.clear()
        items.addAll(comments)
        notifyDataSetChanged()
    }

    /**
     * Returns null for an empty list. Otherwise it returns the comment appended most recently, or
     * the last one supplied by setComments.
     */
    fun getLastComment(): ChatComment? {
        if (items.size > 0) {
            return items[items.size - 1]
        }
        return null
    }

    fun addComment(comment: ChatComment) {
        items.add(comment)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            ChatItemView(
                parent.context
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class ViewHolder(private val chatItem: ChatItemView) :
        RecyclerView.ViewHolder(chatItem) {

        init {
            // The handler reads chatComment at tap time, not at creation, so it reports whatever
            // bind stored last for this holder.
            chatItem.setOnClickListener {
                listener?.onItemClick(chatComment)
            }
        }

        lateinit var chatComment: ChatComment
        fun bind(chatComment: ChatComment) {
            chatItem.setChatItem(chatComment)
            this.chatComment = chatComment
        }
    }

    interface OnItemClickListener {
        fun onItemClick(chatComment: ChatComment)
    }
}
