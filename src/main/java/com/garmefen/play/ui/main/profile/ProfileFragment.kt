/*
 * Shows the profile screen as a RecyclerView of settings rows and reacts to taps on them.
 * onViewCreated sizes the header and status-bar strip, subscribes to the shared UI event bus on
 * the main thread, applies theme colors and fills the adapter from getItems. onDestroyView
 * disposes that subscription before the view goes away. A row click arrives as a bus event
 * carrying a ProfileSetting, and its id picks a dialog, the country screen, a tracked link or
 * another bus post. refreshList rebuilds the rows from the current manager state.
 */
package com.garmefen.play.ui.main.profile

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garmefen.play.Common
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.bus.AddNewStationViewEvent
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.NotificationStatusEvent
import com.garmefen.play.data.bus.PremiumSubscription
import com.garmefen.play.data.bus.ProfileElementClickEvent
import com.garmefen.play.data.bus.ProfileElementLongClickEvent
import com.garmefen.play.data.bus.UIEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.notifications.NotificationManager
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.log
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.countryselector.CountrySelectorActivity
import com.garmefen.play.ui.main.ContentFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.profile.*

class ProfileFragment : ContentFragment() {

    // Created in onViewCreated and disposed and cleared in onDestroyView, so bus events stop
    // touching views once they are gone.
    private var uiSubscription: Disposable? = null

    // Kept as a field so the PremiumSubscription handler and refreshList can reach the adapter
    // directly.
    private var adapter: ProfileAdapter? = null

    // Returned by appVersion as the version subtitle when the package lookup fails.
    private val UNKNOWN: String = "unknown"
    // Row ids compared with ProfileSetting.id in the click handlers, so each must be distinct.
    private val VERSION_ID: String = "version_id"
    private val LANGUAGE_ID: String = "language_id"
    private val COUNTRY_ID: String = "country_id"

    // ABOUT, PRIVACY and RATE are tracked before their link opens, while TERMS opens with no
    // tracking call.
    private val ABOUT_ID: String = "about_id"
    private val PRIVACY_ID: String = "privacy_id"
    private val TERMS_ID: String = "terms_id"
    private val RATE_ID: String = "rate_id"
    // This row has no url, so its click passes the url check and reaches the
    // AddNewStationViewEvent branch.
    private val ADD_STATION_ID : String = "add_station_id"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        log("onCreateView")
        return inflater.inflate(R.layout.profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // From Lollipop on, the header is pushed below the status bar and a tinted strip fills the
        // bar area. The list decoration then offsets the rows by both heights, for example 24 +
        // 200 = 224 px, so the first row starts under the header.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            (headerImage.layoutParams as FrameLayout.LayoutParams).topMargin =
                Utils.getStatusBarHeight(this.context)

            statusbarBackground.visibility = View.VISIBLE

            statusbarBackground.layoutParams.height = Utils.getStatusBarHeight(this.context)

            profileList.addItemDecoration(ProfileHeaderDecorator(Utils.getStatusBarHeight(this.context) + headerImage.layoutParams.height))


        } else {
            statusbarBackground.visibility = View.GONE
            // Below Lollipop there is no strip, so the offset is the header height alone.
            profileList.addItemDecoration(ProfileHeaderDecorator(headerImage.layoutParams.height))
        }

        // Handlers change views and dialogs, so events are moved onto the main thread before they
        // are handled.
        uiSubscription = UIEventBus.getInstance().observe()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<UIEvent> { event ->
                if (event is ChangeTheme) {
                    applyTheme()
                    // Rebinds every row so each one is drawn again after the theme change.
                    profileList.adapter?.notifyDataSetChanged()
                } else if (event is PremiumSubscription) {
                    // Only rebinds the rows and does not rebuild the list, so the
                    // SubscriptionSetting row that getItems adds or leaves out stays as it is
                    // until refreshList runs.
                    adapter?.notifyDataSetChanged()
                } else if (event is ProfileElementClickEvent) {
                    if (event.element is ProfileSetting) {
                        // Order matters: language and country have no url and are matched first. A
                        // row with an empty url and no matching id, such as the notifications row,
                        // does nothing here.
                        if (LANGUAGE_ID == event.element.id) {
                            LanguageDialog().show(fragmentManager, "dialog")
                        } else if (COUNTRY_ID == event.element.id) {
                            CountrySelectorActivity.showCountrySeletorActivity(
                                this.activity!!,
                                CountrySelectorActivity.CHANGE_COUNTRY_REQ
                            )
                        } else if (!TextUtils.isEmpty(event.element.url)) {
                            // Ids with no branch, such as TERMS_ID, open their link without a
                            // tracking call.
                            when (event.element.id) {
                                ABOUT_ID -> StatisticsManager.getInstance()
                                    .trackView(Event.NameEnum.ABOUT, null)
                                PRIVACY_ID -> StatisticsManager.getInstance()
                                    .trackView(Event.NameEnum.PRIVACY_POLICY, null)
                                RATE_ID -> StatisticsManager.getInstance()
                                    .trackView(Event.NameEnum.RATE_APP, null)
                            }

                            openLink(event.element.url)
                        } else if (ADD_STATION_ID == event.element.id) {
                            // This fragment only posts the event. It ignores
                            // AddNewStationViewEvent in its own handler, so the work is left to
                            // other observers of the bus.
                            UIEventBus.getInstance().post(
                                AddNewStationViewEvent()
                            )
                        }
                    }
                } else if (event is ProfileElementLongClickEvent) {
                    if (event.element is ProfileSetting) {
                        // Only the version row reacts to a long press; long presses on any other
                        // row are ignored.
                        if (VERSION_ID == event.element.id) {
                            VersionDialog().show(fragmentManager, "dialog")
                            StatisticsManager.getInstance()
                                .trackView(Event.NameEnum.VERSION, null)
                        }
                    }
                } else if (event is NotificationStatusEvent) {
                    // The notifications switch reports through this event. The change is tracked
                    // first and then stored in NotificationManager.
                    StatisticsManager.getInstance().trackChangeNotificationsStatus(event.status)
                    NotificationManager.getInstance().setNotificationStatus(event.status)
                }
            })

        // Runs before the adapter is created, so the header and background already carry theme
        // colors when the first rows appear.
        applyTheme()

        profileList.layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false);
        adapter = ProfileAdapter(this.context, this.getItems())
        profileList.adapter = adapter
    }

    // Swaps in a fresh getItems list. Before onViewCreated the adapter is null, so the call does
    // nothing.
    fun refreshList() {
        adapter?.refreshList(getItems())
    }

    override fun onDestroyView() {
        // Disposing first means no event handler runs against views that are being destroyed.
        uiSubscription?.dispose()
        uiSubscription = null

        profileList.adapter = null
        super.onDestroyView()
    }

    // Builds the rows in display order. The base order is color, player header, language,
    // notifications, app header, add station, about, privacy, terms, rate, version. Two optional
    // rows are then inserted, which shifts the rest down.
    private fun getItems(): MutableList<ProfileElement> {

        // A missing language name gives an empty subtitle.
        val localeName : String = ApplicationsManager.INSTANCE.languageName ?: ""

        // The notifications row has an empty id and no url, so a click on it reaches no branch;
        // only its switch does anything.
        var elements = mutableListOf<ProfileElement>(
            ColorSetting(
                StringsManager.getInstance().getString(R.string.an_choose_color_skin)
            ),
            HeaderSetting(
                StringsManager.getInstance().getString(R.string.an_player_settings_section_title)
            ),
            ProfileSetting(
                LANGUAGE_ID, StringsManager.getInstance().getString(R.string.an_language),
                R.drawable.zn_language,
                subTitle = localeName
            ),
            ProfileSetting(
                "",
                StringsManager.getInstance().getString(R.string.an_notifications),
                R.drawable.zn_notifications,
                switcher = true
            ),
            HeaderSetting(
                StringsManager.getInstance()
                    .getString(R.string.an_application_settings_section_title)
            ),
            ProfileSetting(
                ADD_STATION_ID, StringsManager.getInstance().getString(R.string.an_add_station),
                R.drawable.zn_add_station
            ),
            ProfileSetting(
                ABOUT_ID, StringsManager.getInstance().getString(R.string.an_about),
                R.drawable.zn_about, StringsManager.getInstance().getString(R.string.an_about_url)
            ),
            ProfileSetting(
                PRIVACY_ID,
                StringsManager.getInstance().getString(R.string.an_privacy_policy),
                R.drawable.zn_privacy_policy,
                Common.getInstance().privacyPolicyUrl
            ),
            ProfileSetting(
                TERMS_ID,
                StringsManager.getInstance().getString(R.string.an_terms_and_conditions),
                R.drawable.zn_terms_and_conditions,
                Common.getInstance().termsUrl
            ),
            ProfileSetting(
                RATE_ID,
                StringsManager.getInstance().getString(R.string.an_rate_app),
                R.drawable.zn_rate,
                "market://details?id=${context?.packageName}"
            ),
            ProfileSetting(
                VERSION_ID,
                StringsManager.getInstance().getString(R.string.an_version),
                R.drawable.zn_version,
                subTitle = appVersion()
            )
        )

        // Country is inserted at index 2, between the player header and language. It must be added
        // before the subscription row: if index 0 were filled first, index 2 would land before the
        // player header.
        if (Common.getInstance().isZenoRadioApp) {
            elements.add(
                2, ProfileSetting(
                    COUNTRY_ID,
                    StringsManager.getInstance().getString(R.string.an_default_country),
                    R.drawable.zn_country,
                    subTitle = ProfileManager.getInstance().countryName ?: ""
                )
            )
        }

        if (ApplicationsManager.INSTANCE.isPremiumPackage() && !ProfileManager.getInstance().isSubscribed()) {
            // Shown at the top only for a premium package whose user is not subscribed.
            elements.add(0, SubscriptionSetting(""))
        }

        return elements
    }

    // The header and status-bar strip use color B1 with opacity 90, and the whole view uses B1
    // solid. This runs at view creation and again on each ChangeTheme event.
    private fun applyTheme() {
        headerImage.setImageResource(UIResources.getInstance().getLogoImage())
        headerImage.setBackgroundColor(
            Utils.getColorWithOpacity(
                UIResources.getInstance().getColorB1(), 90
            )
        )
        getView()?.setBackgroundColor(UIResources.getInstance().getColorB1())
        statusbarBackground.setBackgroundColor(
            Utils.getColorWithOpacity(
                UIResources.getInstance().getColorB1(), 90
            )
        );
    }

    // Reads versionName from the installed package info. If the package is not found, the error is
    // logged and UNKNOWN is returned.
    private fun appVersion(): String {

        var versionName: String = UNKNOWN

        try {
            versionName = context?.packageManager?.getPackageInfo(context?.packageName, 0)!!.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, "could not retrieve version number", e)
        }

        return versionName
    }

    // Starts an ACTION_VIEW intent; with no context, or no app for the link, nothing is started.
    // Market links open the store, http links a browser.
    private fun openLink(url: String) : Unit {

        var intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

        try {
            context?.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, "no app opens $url", e)
        }
    }
}
