/*
 * Fills one chat row with a status or relative-time line, the author's name, the comment text and
 * a round avatar holding up to two uppercase initials. The avatar and the bubble card go on the
 * right edge when the author's code equals the signed-in user's code, and on the left otherwise.
 * Construction only inflates the layout, so setChatItem must run before the row shows any data.
 * Every call sets each field again, so a reused row keeps nothing from its previous comment.
 */
package com.garmefen.play.ui.station.chat

import android.content.Context
import android.text.format.DateUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.ChatComment
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.station.chat.textdrawable.ColorGenerator
import com.garmefen.play.ui.station.chat.textdrawable.TextDrawable

import java.util.Locale

class ChatItemView(context: Context) : RelativeLayout(context) {

    init {
        init()
    }

    private fun init() {
        inflate(context, R.layout.an_chat_list_item, this)
    }

    fun setChatItem(chatComment: ChatComment) {
        // date
        if (chatComment.id != null && chatComment.id == 0L) {
            findViewById<TextView>(R.id.moments_ago)?.text =
                StringsManager.getInstance().getString(R.string.an_sending)

        } else if (chatComment.id != null && chatComment.id == -1L) {
            findViewById<TextView>(R.id.moments_ago)?.text =
                StringsManager.getInstance().getString(R.string.an_error)

        } else if (chatComment.date != null) {
            findViewById<TextView>(R.id.moments_ago)?.text = DateUtils
                .getRelativeTimeSpanString(chatComment.date!!.time)
        } else {
            // Clearing the text here stops a reused row from showing the time of the comment it
            // held before.
            findViewById<TextView>(R.id.moments_ago)?.text = null
        }
        findViewById<TextView>(R.id.username)?.text = chatComment.user.name
        findViewById<TextView>(R.id.username)?.setTextColor(UIResources.getInstance().colorG)

        // comment
        findViewById<TextView>(R.id.comment)?.text = chatComment.comment
        findViewById<TextView>(R.id.comment)?.setTextColor(UIResources.getInstance().colorT)
        findViewById<TextView>(R.id.moments_ago)?.setTextColor(UIResources.getInstance().colorG)

        // get image
        val textDrawable = TextDrawable.builder()
            .beginConfig()
            .textColor(ColorGenerator.getColor(chatComment.user.code))
            .endConfig()
            .buildRound(Utils.getInitials(chatComment.user.name).take(2).uppercase(Locale.getDefault()),
                UIResources.getInstance().colorB2)
        findViewById<ImageView>(R.id.imageView)?.setImageDrawable(textDrawable)
        findViewById<ImageView>(R.id.imageView)?.visibility = VISIBLE
        findViewById<CardView>(R.id.chat_cardView)?.setCardBackgroundColor(UIResources
            .getInstance().colorB2)
        // Both casts need each view to exist and to sit directly in a ConstraintLayout. A missing
        // view yields null, which cannot be cast to a non-null type.
        val avatarLayoutParams = findViewById<ImageView>(R.id.imageView)?.layoutParams as ConstraintLayout.LayoutParams
        val cardLayoutParams = findViewById<CardView>(R.id.chat_cardView)?.layoutParams as ConstraintLayout.LayoutParams

        // set chat position
        if (chatComment.user?.code == ProfileManager.getInstance().getAuthUserCode()) {
            avatarLayoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            avatarLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.UNSET

            cardLayoutParams.leftToRight = ConstraintLayout.LayoutParams.UNSET
            cardLayoutParams.rightToLeft = R.id.imageView
        } else {
            avatarLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            avatarLayoutParams.rightToRight = ConstraintLayout.LayoutParams.UNSET

            cardLayoutParams.rightToLeft = ConstraintLayout.LayoutParams.UNSET
            cardLayoutParams.leftToRight = R.id.imageView
        }
    }
}
