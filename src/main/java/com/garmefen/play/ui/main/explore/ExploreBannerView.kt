/*
 * Shows one discover-pager banner in a ContentFragment, built from the first link of each pager
 * emission. initialize stores the fragment, applies the theme and subscribes to the fragment's
 * pager observable. If no subscription results, it stores an empty Pager in a Realm transaction,
 * retries, then requests a refresh. Each emission rewrites pagerLink and the background image's
 * visibility, picture and click handler, and clean disposes the subscription and drops the
 * fragment.
 */
package com.garmefen.play.ui.main.explore

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.garmefen.play.Common
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.data.GlideManager
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.model.PagerLink
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.views.Themable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.realm.Realm

open class ExploreBannerView : ConstraintLayout, Themable {
    private val TAG = javaClass.simpleName

    private var fragment: ContentFragment? = null
    private var subscription: Disposable? = null

    internal var pagerLink: PagerLink? = null

    /**
     * Setting subscription to null as well as disposing it lets a later initialize subscribe
     * again, because initPagerObservable only subscribes while the field is null.
     */
    fun clean() {
        this.fragment = null

        subscription?.dispose()
        subscription = null
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.explore_banner_view, this, true)
    }

    constructor(context: Context) : this(context, null)

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int = 0) : super(
        context,
        attrs,
        defStyle
    )

    fun initialize(fragment: ContentFragment) {
        Profiler.instance.start("$TAG:initialize")

        this.fragment = fragment

        this.applyTheme()

        this.initPagerObservable()

        // The field is still null when the fragment's observable was null, so an empty Pager is
        // written under the discover key and one more subscription is attempted.
        if (this.subscription == null) {
            val pager = com.garmefen.play.model.Pager()
            fragment.realm?.executeTransaction {
                ApplicationsManager.INSTANCE.updatePager(
                    pager,
                    com.garmefen.play.data.realm.model.Pager.DISCOVER_PAGER,
                    fragment.realm!!
                )
            }
            this.initPagerObservable()
        }

        // Runs on every initialize after subscribing, so refreshed data can reach the view through
        // the subscription.
        ApplicationsManager.INSTANCE.refreshPager(
            Common.instance.applicationName,
            com.garmefen.play.data.realm.model.Pager.DISCOVER_PAGER
        )
        Profiler.instance.end("$TAG:initialize")
    }

    override fun applyTheme() {
        this.setBackgroundColor(UIResources.instance.colorB1)
    }

    private fun initPagerObservable() {
        // Stops a second subscription when initialize runs again before clean.
        if (subscription == null) {

            subscription = fragment?.getPagerObservable(
                com.garmefen.play.data.realm.model.Pager.DISCOVER_PAGER
            )?.subscribe(Consumer {
                // With two links, only links[0] is copied. With none, pagerLink becomes null and
                // the image is hidden below. The first link's target is handled at once with
                // postEvent false.
                if (it.links.size > 0) {
                    pagerLink = PagerLink().apply {
                        imageUrl = it.links[0]!!.imageUrl
                        targetUrl = it.links[0]!!.targetUrl
                    }
                    handleUrl(pagerLink!!.targetUrl)
                } else {
                    pagerLink = null
                }

                if (TextUtils.isEmpty(pagerLink?.imageUrl)) {
                    findViewById<ImageView>(R.id.imgBackground).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.imgBackground).visibility = View.VISIBLE

                    GlideManager
                        .getGlide(context, pagerLink?.imageUrl)
                        .into(findViewById<ImageView>(R.id.imgBackground))

                    // A tap handles the same target again, this time with postEvent true.
                    if (!TextUtils.isEmpty(pagerLink?.targetUrl)) {
                        findViewById<ImageView>(R.id.imgBackground).isClickable = true
                        findViewById<ImageView>(R.id.imgBackground).setOnClickListener {
                            handleUrl(pagerLink!!.targetUrl, true)
                        }
                    } else {
                        findViewById<ImageView>(R.id.imgBackground).isClickable = false
                        findViewById<ImageView>(R.id.imgBackground).setOnClickListener(null)
                    }
                }
            }, Consumer<Throwable> {
                // Errors are only logged, and the subscription field stays set, so
                // initPagerObservable will not subscribe again until clean.
                Log.d(TAG, "failed to init pager")
            })
        }
    }

    /**
     * Needs a stored fragment with a non-null realm, so it belongs between initialize and clean.
     */
    internal fun handleUrl(url: String, postEvent: Boolean = false) {
        ApplicationsManager.INSTANCE.handleUrl(url, postEvent, this.fragment?.realm!!, this.context)
    }
}
