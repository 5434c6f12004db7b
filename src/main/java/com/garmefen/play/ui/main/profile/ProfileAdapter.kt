/*
 * A RecyclerView adapter that renders a profile settings list of ProfileElement objects and picks
 * each row's layout from the element's runtime type. Data flows from elements through
 * getItemViewType to onCreateViewHolder, which inflates the matching layout, and then through
 * onBindViewHolder into ViewHolder.bind. There, bind styles the row with UIResources colours and
 * StringsManager text. It also wires taps to UIEventBus events, to PlayBillingManager's
 * subscription flow or to a theme change in UIResources. refreshList swaps the whole list and
 * redraws every row.
 */
package com.garmefen.play.ui.main.profile

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.kyleduo.switchbutton.SwitchButton
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.billing.PlayBillingManager
import com.garmefen.play.data.bus.NotificationStatusEvent
import com.garmefen.play.data.bus.ProfileElementClickEvent
import com.garmefen.play.data.bus.ProfileElementLongClickEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.notifications.NotificationManager
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.UIResources

class ProfileAdapter(private val context: Context?, var elements: List<ProfileElement>) : RecyclerView.Adapter<ProfileAdapter.ViewHolder>() {
    /**
     * View type ids only need to be distinct within this adapter; getItemViewType returns them and
     * onCreateViewHolder maps them back to layouts.
     */
    private var TYPE_HEADER = 0
    private val TYPE_SETTING = 1
    private val TYPE_COLOR = 4
    private val TYPE_SUBSCRIPTION = 5

    /**
     * The type checks run in order, and any element that matches none of the four classes falls
     * back to the header type. For example, a plain ProfileElement subclass not listed here would
     * be inflated with settings_header.
     */
    override fun getItemViewType(position: Int): Int {
        val element = this.elements[position]
        if (element is HeaderSetting) {
            return TYPE_HEADER
        }
        if (element is ProfileSetting) {
            return TYPE_SETTING
        }
        if (element is ColorSetting) {
            return TYPE_COLOR
        }
        return if (element is SubscriptionSetting) TYPE_SUBSCRIPTION else TYPE_HEADER
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Maps each view type to its row layout, so a holder built here is only ever rebound to
        // elements of the same type.
        val layoutId = if (viewType == this.TYPE_HEADER) R.layout.settings_header else if (viewType == this.TYPE_SETTING) R.layout.settings_list_entry else if (viewType == this.TYPE_COLOR) R.layout.settings_color else if (viewType == this.TYPE_SUBSCRIPTION) R.layout.settings_subscription else 0
        // Passing false for attachToRoot leaves adding the view to the RecyclerView itself, while
        // the parent still supplies layout params.
        return ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(elements[position])
    }

    override fun getItemCount(): Int {
        return elements.size
    }

    /**
     * notifyDataSetChanged rebinds every visible row with no per-item diff or animation, so
     * callers can pass a completely new list.
     */
    fun refreshList(list: List<ProfileElement>) {
        this.elements = list
        notifyDataSetChanged()
    }

    /**
     * Holders are recycled between elements of the same view type, so bind sets each conditional
     * property, such as visibility, listeners and colours, on every call rather than relying on
     * inflated defaults.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(element: ProfileElement) {
            if (element is HeaderSetting) {
                itemView.findViewById<TextView>(R.id.header).setTextColor(UIResources.getInstance().colorG)
                itemView.findViewById<TextView>(R.id.header).text = element.name.toUpperCase()
                itemView.findViewById<View>(R.id.dividerHeader).setBackgroundColor(UIResources.getInstance().colorG)
            } else if (element is ProfileSetting) {
                // The row height comes from a dimension resource and is reapplied on each bind as
                // fresh LinearLayout params.
                val height = itemView.context.resources.getDimensionPixelSize(R.dimen.zn_settings_entry_height)
                itemView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height)
                itemView.findViewById<ImageView>(R.id.settingImage).setImageResource(element.imgResource)
                itemView.findViewById<TextView>(R.id.settingName).setTextColor(UIResources.getInstance().colorT)
                itemView.findViewById<TextView>(R.id.settingName).text = element.name
                // The divider uses colorG passed through Utils.getColorWithOpacity with 25,
                // instead of the full colorG used for headers.
                itemView.findViewById<View>(R.id.divider).setBackgroundColor(Utils.getColorWithOpacity(UIResources.getInstance().colorG, 25))
                itemView.findViewById<ImageView>(R.id.settingImage).setColorFilter(UIResources.getInstance().colorT, PorterDuff.Mode.SRC_ATOP)

                // A row shows either the switch or the browse arrow, never both, depending on the
                // element's switcher flag.
                if (element.switcher) {
                    itemView.findViewById<SwitchButton>(R.id.switch_btn).visibility = View.VISIBLE
                    itemView.findViewById<SwitchButton>(R.id.switch_btn).backColor = ColorStateList.valueOf(UIResources.getInstance().colorG)
                    itemView.findViewById<ImageView>(R.id.browse_icon).visibility = View.GONE
                    itemView.findViewById<SwitchButton>(R.id.switch_btn).thumbColor = ColorStateList.valueOf(Color.WHITE)
                } else {
                    itemView.findViewById<SwitchButton>(R.id.switch_btn).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.browse_icon).visibility = View.VISIBLE
                }
                // The old listener is removed before the checked state is set, so the programmatic
                // change below does not post a NotificationStatusEvent from a recycled row.
                itemView.findViewById<SwitchButton>(R.id.switch_btn).setOnCheckedChangeListener(null)
                // The switch state is read from the global NotificationManager status, not from
                // the element, even when the switch is hidden.
                itemView.findViewById<SwitchButton>(R.id.switch_btn).setCheckedImmediately(NotificationManager.getInstance().status!!)
                // This overrides the track colour set above: colorA when on, colorG when off,
                // matching what the listener applies on user toggles.
                if (itemView.findViewById<SwitchButton>(R.id.switch_btn).isChecked) {
                    itemView.findViewById<SwitchButton>(R.id.switch_btn).backColor = ColorStateList.valueOf(UIResources.getInstance().colorA)
                } else {
                    itemView.findViewById<SwitchButton>(R.id.switch_btn).backColor = ColorStateList.valueOf(UIResources.getInstance().colorG)
                }
                itemView.findViewById<SwitchButton>(R.id.switch_btn).setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        itemView.findViewById<SwitchButton>(R.id.switch_btn).backColor = ColorStateList.valueOf(UIResources.getInstance().colorA)
                    } else {
                        itemView.findViewById<SwitchButton>(R.id.switch_btn).backColor = ColorStateList.valueOf(UIResources.getInstance().colorG)
                    }
                    // The switch only reports the new state through UIEventBus; the stored status
                    // is read back from NotificationManager on the next bind.
                    UIEventBus.getInstance().post(NotificationStatusEvent(isChecked))
                }
                // This runs after the switcher branch, so the version row hides the arrow even
                // when that branch has just made it visible.
                if ("version_id" == element.id) {
                    itemView.findViewById<ImageView>(R.id.browse_icon).visibility = View.GONE
                }

                // TextUtils.isEmpty treats both null and "" as empty, and either one hides the
                // subtitle line.
                if (TextUtils.isEmpty(element.subTitle)) {
                    itemView.findViewById<TextView>(R.id.settingSubEntry).visibility = View.GONE
                } else {
                    itemView.findViewById<TextView>(R.id.settingSubEntry).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.settingSubEntry).text = element!!.subTitle
                    itemView.findViewById<TextView>(R.id.settingSubEntry).setTextColor(UIResources.getInstance().colorT)
                }

                // Listeners are replaced on every bind and capture the current element, so a
                // recycled row posts the element it now shows.
                itemView.setOnClickListener { UIEventBus.getInstance().post(ProfileElementClickEvent(element)) }
                itemView.setOnLongClickListener {
                    // Returning true consumes the long press, so it is not also delivered as a
                    // click.
                    UIEventBus.getInstance().post(ProfileElementLongClickEvent(element))
                    true
                }
            } else if (element is SubscriptionSetting) {

                itemView.findViewById<TextView>(R.id.monthlyPrice_textView).setTextColor(UIResources.getInstance().colorT)
                itemView.findViewById<TextView>(R.id.upgradeZenoPlus_textView).text = StringsManager.getInstance().getString(R.string.an_plus_upgrade_title)
                itemView.findViewById<TextView>(R.id.description_textView).text = StringsManager.getInstance().getString(R.string.an_plus_upgrade_description)
                // The "%@" placeholder in the localized template is replaced with the profile's
                // payment price. For example, a template "%@ / month" with price "4.99" becomes
                // "4.99 / month".
                itemView.findViewById<TextView>(R.id.monthlyPrice_textView).text = StringsManager.getInstance().getString(R.string.an_plus_monthly_price).replace("%@", ProfileManager.getInstance().getProfilePaymentPrice())
                itemView.findViewById<TextView>(R.id.goPlus_textView).text = StringsManager.getInstance().getString(R.string.an_plus)
                itemView.findViewById<TextView>(R.id.description_textView).setTextColor(UIResources.getInstance().colorT)
                itemView.findViewById<TextView>(R.id.monthlyPrice_textView).setTextColor(UIResources.getInstance().colorT)
                // Tapping the card starts billing directly through PlayBillingManager instead of
                // posting an event.
                itemView.findViewById<CardView>(R.id.goPlusCard).setOnClickListener {
                    PlayBillingManager.getInstance().initSubscriptionFlow()
                }
            } else if (element is ColorSetting) {

                // Both option labels and icons are first reset to colorT, so only the option
                // chosen below ends up in the accent colour.
                itemView.setBackgroundColor(UIResources.getInstance().colorB1)
                itemView.findViewById<TextView>(R.id.colorText).text = element.name
                itemView.findViewById<TextView>(R.id.colorText).setTextColor(UIResources.getInstance().colorT)
                itemView.findViewById<TextView>(R.id.textLight).setTextColor(UIResources.getInstance().colorT)
                itemView.findViewById<TextView>(R.id.textLight).text = StringsManager.getInstance().getString(R.string.an_light_skin)
                itemView.findViewById<ImageView>(R.id.imageLight).setColorFilter(UIResources.getInstance().colorT)
                itemView.findViewById<TextView>(R.id.textDark).setTextColor(UIResources.getInstance().colorT)
                itemView.findViewById<TextView>(R.id.textDark).text = StringsManager.getInstance().getString(R.string.an_dark_skin)
                itemView.findViewById<ImageView>(R.id.imageDark).setColorFilter(UIResources.getInstance().colorT)
                // The colour switch track is set to opaque white, and its thumb takes the
                // accent colour.
                itemView.findViewById<SwitchButton>(R.id.switchColor).backColor = ColorStateList.valueOf(Color.WHITE)
                itemView.findViewById<SwitchButton>(R.id.switchColor).thumbColor = ColorStateList.valueOf(UIResources.getInstance().colorA)
                // The thumb drawable is replaced before it is tinted; tinting first would colour
                // the drawable that this call discards.
                itemView.findViewById<SwitchButton>(R.id.switchColor).setThumbDrawableRes(R.drawable.zn_switch_btn)
                itemView.findViewById<SwitchButton>(R.id.switchColor).thumbDrawable.setColorFilter(UIResources.getInstance().colorA, PorterDuff.Mode.SRC_ATOP)
                itemView.findViewById<SwitchButton>(R.id.switchColor).setBackDrawableRes(R.drawable.zn_switch_button_background)
                // Clearing the listener keeps setCheckedImmediately from triggering a theme change
                // while the row is being bound.
                itemView.findViewById<SwitchButton>(R.id.switchColor).setOnCheckedChangeListener(null)
                // Checked means the dark theme is active.
                itemView.findViewById<SwitchButton>(R.id.switchColor).setCheckedImmediately(UIResources.getInstance().isThemeDark)
                if (itemView.findViewById<SwitchButton>(R.id.switchColor).isChecked) {
                    itemView.findViewById<ImageView>(R.id.imageDark).setColorFilter(UIResources.getInstance().colorA)
                    itemView.findViewById<TextView>(R.id.textDark).setTextColor(UIResources.getInstance().colorA)
                } else {
                    itemView.findViewById<ImageView>(R.id.imageLight).setColorFilter(UIResources.getInstance().colorA)
                    itemView.findViewById<TextView>(R.id.textLight).setTextColor(UIResources.getInstance().colorA)
                }
                // The listener ignores the new checked value and flips whatever theme UIResources
                // reports. For example, if the theme is dark, LIGHT is tracked first and then
                // applied.
                itemView.findViewById<SwitchButton>(R.id.switchColor).setOnCheckedChangeListener { _, _ ->
                    if (UIResources.getInstance().isThemeDark) {
                        StatisticsManager.getInstance().trackChangeTheme(UIResources.Theme.LIGHT)
                        UIResources.getInstance().changeTheme(UIResources.Theme.LIGHT, true)
                    } else {
                        StatisticsManager.getInstance().trackChangeTheme(UIResources.Theme.DARK)
                        UIResources.getInstance().changeTheme(UIResources.Theme.DARK, true)
                    }
                }
            }
        }
    }
}
