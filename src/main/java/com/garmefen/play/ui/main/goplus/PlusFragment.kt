/*
 * Builds a screen that offers a paid plan. It shows a header, five feature cards, a monthly price
 * line, and a tap target that starts the subscription purchase through PlayBillingManager.
 * onCreateView inflates the layout and subscribes to UIEventBus, so a ChangeTheme event re-runs
 * applyTheme on the main thread. onViewCreated then sizes the status bar area, wires clicks,
 * builds the list, fills the strings and applies the current theme, in that order. The root view
 * and every card use this fragment as their click listener, so each of those taps starts the same
 * subscription flow.
 */
package com.garmefen.play.ui.main.goplus

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.billing.PlayBillingManager
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class PlusFragment : ContentFragment(), View.OnClickListener {

    /**
     * Null until onCreateView runs; kept so onDestroyView can dispose it.
     */
    var uiSubscription: Disposable? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val parentView = inflater.inflate(R.layout.go_plus_fragment, container, false)
        // Events are observed on the main thread because applyTheme touches views. Events other
        // than ChangeTheme fall through the when and are ignored.
        uiSubscription =
            UIEventBus.getInstance().observe().observeOn(AndroidSchedulers.mainThread()).subscribe({
                when (it) {
                    is ChangeTheme -> {
                        applyTheme()
                    }
                }
            }, {
                // In RxJava an error ends the stream, so after this no theme change is handled
                // until a new view subscribes.
                Log.e(TAG, "Could not handle events on bus event", it)
            })
        return parentView

    }

    override fun onDestroyView() {
        // The subscription made with this view ends with it; a new view subscribes again.
        uiSubscription?.dispose()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // From API 21 the header is pushed down by the status bar height, and the strip is shown
        // at that same height. On older versions the strip is removed from layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            (requireView().findViewById<ImageView>(R.id.headerImage).layoutParams as ConstraintLayout.LayoutParams).topMargin =
                Utils.getStatusBarHeight(context)
            requireView().findViewById<View>(R.id.statusbarBackground).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.statusbarBackground).layoutParams.height =
                Utils.getStatusBarHeight(context)
        } else {
            requireView().findViewById<View>(R.id.statusbarBackground).visibility = View.GONE
        }
        // A tap on the root view reaches onClick and starts the purchase.
        view.setOnClickListener(this)
        // setupRecyclerView must run before applyTheme so the adapter exists when applyTheme
        // refreshes it.
        setupRecyclerView()
        setupStrings()
        applyTheme()
    }

    private fun setupStrings() {
        // "%@" in the localized string is the placeholder for the price
        requireView().findViewById<TextView>(R.id.monthlyPrice_textView).text = StringsManager.getInstance().getString(R.string.an_plus_monthly_price).replace("%@", ProfileManager.getInstance().getProfilePaymentPrice(), false)
        requireView().findViewById<TextView>(R.id.goPlus_textView).text = StringsManager.getInstance().getString(R.string.an_plus)
    }

    /**
     * The clicked view is ignored, so the root view and every card behave the same.
     */
    override fun onClick(v: View?) {
        PlayBillingManager.getInstance().initSubscriptionFlow()
    }

    private fun setupRecyclerView() {
        // activity!! throws if the fragment has no activity at this point. Each new view has a new
        // RecyclerView, so the decoration is added to it once.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(PlusItemDecoration(activity!!))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity!!)
        // Five fixed cards in display order. Each pairs a card background drawable, an icon and
        // three strings read once here; later rebinds reuse these same strings.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter =
            PlusAdapter(
                activity!!,
                listOf(
                    PlusEntity(
                        R.drawable.go_plus_blue_card,
                        R.drawable.ic_plus_streaming,
                        StringsManager.getInstance().getString(R.string.an_plus_streamming_title),
                        StringsManager.getInstance()
                            .getString(R.string.an_plus_streamming_description),
                        StringsManager.getInstance().getString(R.string.an_plus_streamming_action)
                    ),
                    PlusEntity(
                        R.drawable.go_plus_orange_card,
                        R.drawable.ic_plus_noads,
                        StringsManager.getInstance().getString(R.string.an_plus_noads_title),
                        StringsManager.getInstance().getString(R.string.an_plus_noads_description),
                        StringsManager.getInstance().getString(R.string.an_plus_noads_action)
                    ),
                    PlusEntity(
                        R.drawable.go_plus_green_card,
                        R.drawable.ic_plus_premium,
                        StringsManager.getInstance().getString(R.string.an_plus_premium_title),
                        StringsManager.getInstance()
                            .getString(R.string.an_plus_premium_description),
                        StringsManager.getInstance().getString(R.string.an_plus_premium_action)
                    ),
                    PlusEntity(
                        R.drawable.go_plus_red_card,
                        R.drawable.ic_plus_download,
                        StringsManager.getInstance().getString(R.string.an_plus_download_title),
                        StringsManager.getInstance()
                            .getString(R.string.an_plus_download_description),
                        StringsManager.getInstance().getString(R.string.an_plus_download_action)
                    ),
                    PlusEntity(
                        R.drawable.go_plus_blue2_card,
                        R.drawable.ic_plus_support,
                        StringsManager.getInstance().getString(R.string.an_plus_support_title),
                        StringsManager.getInstance().getString(R.string.an_plus_support_description),
                        StringsManager.getInstance().getString(R.string.an_plus_support_action)
                    )
                ), this
            )
    }

    /**
     * Reads colors and images from UIResources on every call, so calling it again after a theme
     * change repaints the existing view without rebuilding it.
     */
    public fun applyTheme() {
        view?.setBackgroundColor(UIResources.getInstance().colorB1)
        requireView().findViewById<ImageView>(R.id.headerImage)
            .setImageResource(UIResources.getInstance().logoImage)
        // The header and status strip get the same tint derived from colorB1 at 90, so they match
        // each other.
        requireView().findViewById<ImageView>(R.id.headerImage).setBackgroundColor(
            Utils.getColorWithOpacity(
                UIResources.getInstance().colorB1, 90
            )
        )
        requireView().findViewById<View>(R.id.statusbarBackground).setBackgroundColor(
            Utils.getColorWithOpacity(
                UIResources.getInstance().colorB1, 90
            )
        )
        requireView().findViewById<CardView>(R.id.goPlusCard)
            .setCardBackgroundColor(UIResources.getInstance().colorA)
        // Rebinds every card. The entities hold no theme values, so this only re-runs
        // ViewHolder.bind.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
        requireView().findViewById<TextView>(R.id.monthlyPrice_textView)
            .setTextColor(UIResources.getInstance().colorT)

        // The bottom container swaps between a dark and a light drawable, because a single
        // drawable cannot follow the theme colors.
        if (UIResources.getInstance().isThemeDark) {
            requireView().findViewById<ConstraintLayout>(R.id.goPlus_container)
                .setBackgroundResource(R.drawable.go_plus_bottom_dark_bg)
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.goPlus_container)
                .setBackgroundResource(R.drawable.go_plus_bottom_light_bg)
        }
    }

    /**
     * Maps the fixed PlusEntity list to rows one to one and passes the fragment's listener to
     * every holder it creates.
     */
    class PlusAdapter(
        private val context: Context,
        private val list: List<PlusEntity>,
        private val clickListener: View.OnClickListener
    ) : RecyclerView.Adapter<PlusFragment.ViewHolder>() {

        /**
         * Uses the adapter's context rather than the parent's to inflate each card row.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(context).inflate(R.layout.go_plus_card, parent, false),
                clickListener
            )
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(list[position])
        }
    }

    /**
     * The listener is set once when the holder is created, not in bind, so recycled holders keep
     * it without re-registering.
     */
    class ViewHolder(itemView: View, clickListener: View.OnClickListener) :
        RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener(clickListener)
        }

        fun bind(plusEntity: PlusEntity) {
            // Only this lookup tolerates a missing view; the other lookups assume go_plus_card
            // contains them.
            itemView.findViewById<ConstraintLayout>(R.id.bg_container)
                ?.setBackgroundResource(plusEntity.bgResource)
            itemView.findViewById<ImageView>(R.id.imageView)
                .setImageResource(plusEntity.imageResId)
            // The title goes through Html.fromHtml so markup in the localized title is rendered.
            // Description and action are shown as plain text.
            itemView.findViewById<TextView>(R.id.title_textView).text =
                Html.fromHtml(plusEntity.titleText)
            itemView.findViewById<TextView>(R.id.description_textView).text =
                plusEntity.descriptionText
            itemView.findViewById<TextView>(R.id.action_textView).text = plusEntity.actionText
        }
    }

    /**
     * bgResource and imageResId are drawable resource ids; the three texts are already localized.
     */
    data class PlusEntity(
        val bgResource: Int,
        val imageResId: Int,
        val titleText: String,
        val descriptionText: String,
        val actionText: String
    )

    class PlusItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

        /**
         * Converted to pixels once, when the decoration is built.
         */
        private val space = context.resources.getDimensionPixelSize(R.dimen.zn_margin_double)

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Only the bottom gap is set, so every card, including the last, gets space below it
            // while the other sides stay zero.
            outRect.bottom = space
        }
    }

}
