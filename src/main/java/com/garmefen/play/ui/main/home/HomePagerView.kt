/*
 * Shows a home carousel of pager links, fed by a subscription to the fragment's observable for the
 * home pager. initialize inflates the layout and subscribes; if that yields no subscription it
 * writes an empty Pager in a Realm transaction and tries once more. It then wires HomePagerAdapter
 * to the shared pagerLinks list, hides the pager and indicator, and asks ApplicationsManager to
 * refresh the home pager. Each emission with links rebuilds pagerLinks and notifies the adapter,
 * while a null or empty one hides the whole view. clean drops the fragment and disposes the
 * subscription, and a later initialize can subscribe again only after it.
 */
package com.garmefen.play.ui.main.home

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.garmefen.play.Common
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.model.Pager
import com.garmefen.play.model.PagerLink
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.views.Themable

import io.reactivex.disposables.Disposable

import java.util.LinkedList

import kotlinx.android.synthetic.main.home_pager.view.*

class HomePagerView @JvmOverloads constructor(context: Context,
                                              attrs: AttributeSet? = null,
                                              defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle), Themable {

    companion object {
        val TAG: String = HomePagerView::class.java.simpleName
    }

    private var fragment: ContentFragment? = null
    private var subscription: Disposable? = null
    // Shared by reference with HomePagerAdapter and refilled in place, so the adapter sees new
    // links without being replaced.
    private val pagerLinks = LinkedList<PagerLink>()

    fun clean() {
        fragment = null

        subscription?.dispose()
        subscription = null
    }

    fun initialize(contentFragment: ContentFragment) {
        Profiler.instance.start(TAG + ":initialize")
        this.fragment = contentFragment

        LayoutInflater.from(context).inflate(R.layout.home_pager, this, true)

        initPagerObservable()

        // No observable yet: store an empty home pager, then subscribe again
        if (subscription == null) {
            val homePager = Pager()
            // Skipped when there is no fragment or realm, in which case the retry below also finds
            // nothing to subscribe to.
            fragment?.realm?.executeTransaction {
                ApplicationsManager.INSTANCE.updatePager(homePager, com.garmefen.play.data.realm.model.Pager.HOME_PAGER, fragment?.realm!!)
            }

            initPagerObservable()
        }

        viewPager.adapter = HomePagerAdapter(context, pagerLinks, { url, clicked -> handleUrl(url, clicked) })
        tabsIndicator.setupWithViewPager(viewPager, true)

        // In this class only updateVisiblity shows the pager and indicator again; emissions change
        // the visibility of the whole view instead.
        updateVisiblity(View.GONE)

        applyTheme()

        ApplicationsManager.INSTANCE.refreshPager(Common.instance.applicationName,
                com.garmefen.play.data.realm.model.Pager.HOME_PAGER)
    }

    fun updateVisiblity(visibility: Int) {
        viewPager.visibility = visibility
        tabsIndicator.visibility = visibility
    }

    override fun applyTheme() {
        setBackgroundColor(UIResources.instance.colorB1)
    }

    private fun initPagerObservable() {
        if (subscription == null) {
            // Stays null when there is no fragment or no observable, which is what initialize
            // checks before writing an empty pager.
            subscription = fragment?.getPagerObservable(com.garmefen.play.data.realm.model.Pager.HOME_PAGER)
                    ?.subscribe({ pager: com.garmefen.play.data.realm.model.Pager? ->
                if (pager != null && pager.links != null && !pager.links.isEmpty()) {
                    visibility = VISIBLE

                    pagerLinks.clear()
                    for (link: com.garmefen.play.data.realm.model.PagerLink in pager.links) {
                        val pagerLink = PagerLink()
                        pagerLink.imageUrl = link.imageUrl
                        pagerLink.targetUrl = link.targetUrl
                        pagerLinks.add(pagerLink)

                        // Each target URL is handed to ApplicationsManager as it is copied, with
                        // postEvent false; clicks pass true instead.
                        handleUrl(link.targetUrl)
                    }

                    // The adapter returns POSITION_NONE, so every page is rebuilt from the new
                    // links.
                    viewPager.adapter?.notifyDataSetChanged()
                } else {
                    visibility = GONE
                }
            }, { error: Throwable ->
                Log.e(TAG, "Failed to initialize pager", error)
            })
        }
    }

    private fun handleUrl(url: String, postEvent: Boolean = false) {
        // Needs a fragment with a realm, so it works only between initialize and clean.
        ApplicationsManager.INSTANCE.handleUrl(url, postEvent, fragment?.realm!!, context)
    }
}
