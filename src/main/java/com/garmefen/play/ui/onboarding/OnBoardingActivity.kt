/*
 * Runs an introduction screen as a ViewPager of three or four pages, built from named string and
 * drawable resources. While the user swipes, the background gradient blends between each page's
 * colors. The companion launcher starts it only while the feature is enabled and the shared
 * preference flag is unset, and only the finish path sets that flag. setup builds the page list
 * before it wires the buttons and pager, because the listeners and the adapter all read dataList.
 * pagePosition is shared by the buttons, the back key and the pager callbacks, and onPageSelected
 * keeps it in step with swipes.
 */
package com.garmefen.play.ui.onboarding

import android.animation.ArgbEvaluator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager.widget.ViewPager
import com.garmefen.play.Common
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.strings.StringsManager
import kotlin.math.abs

class OnBoardingActivity : AppCompatActivity(), View.OnClickListener {

    /* Properties */
    private var pagePosition: Int = 0
    /**
     * Holds the four indicator views in page order; it stays null until setup runs, so
     * updateIndicator reads it with a safe call.
     */
    private var indicators: List<ImageView>? = null
    /**
     * Filled in setup with three or four pages; every pager callback indexes into it, and each
     * entry's bgColors needs at least three colors for the blending in onPageScrolled.
     */
    private var dataList: ArrayList<OnBoardingData> = arrayListOf()

    companion object {
        // Returns true when it launched the activity, and false when onboarding is disabled or the
        // onBoardingShown flag is already true; skipping does not set the flag, so a skipped
        // onboarding is shown again on the next call.
        fun callOnBoarding(context: Context): Boolean {
            if (Common.getInstance().enableOnBoarding &&
                !Common.getInstance()
                    .sharedPreferences.getBoolean("onBoardingShown", false)
            ) {
                context.startActivity(
                    Intent(
                        context, OnBoardingActivity::class.java
                    )
                )
                return true
            }
            return false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)
        setup()
    }

    /* Setup the Data of Activity */
    private fun setup() {
        // Check if page 4 is present or not
        val hasFourPages: Boolean =
            Utils.getDrawableResourceId(this, "ic_onboarding_page_4_image") != 0

        // Clearing first keeps a repeated setup call from appending duplicate pages.
        dataList.clear()
        dataList.addAll(generateOnBoardingData(hasFourPages))

        indicators = listOf(
            findViewById(R.id.indicator1),
            findViewById(R.id.indicator2),
            findViewById(R.id.indicator3),
            findViewById(R.id.indicator4)
        )

        // Hide last indicator if there are only 3 pages
        if (!hasFourPages) {
            // The layout always has four indicators, so with three pages the fourth is hidden to
            // match the size of dataList.
            indicators!![indicators!!.size - 1].visibility = View.GONE
        }

        setupClickListeners()
        setupViewPager()
    }

    /* Setup Clicking Listeners on Buttons */
    private fun setupClickListeners() {
        findViewById<Button>(R.id.btn_skip)?.setOnClickListener(this)
        findViewById<Button>(R.id.btn_next)?.setOnClickListener(this)
    }

    /* Setup View Pager
    *
    * Setup Adapter
    * Setup Transformation while Scrolling
    * Setup OnChangeListener for Updating Indicator and Next Button
    * */
    private fun setupViewPager() {
        // Marks indicator 0 as selected before any page-change callback has fired.
        updateIndicator()

        // Setup OnBoardingAdapter to the ViewPager
        findViewById<ViewPager>(R.id.viewPager)?.adapter =
            OnBoardingAdapter(supportFragmentManager, dataList)

        // Setup Page Transformation for Slide Animation
        findViewById<ViewPager>(R.id.viewPager)?.setPageTransformer(
            false,
            OnBoardingPageTransformer()
        )

        // Setup Background Gradient Color for OnBoardingActivity
        val gradient = GradientDrawable(GradientDrawable.Orientation.TL_BR, dataList[0].bgColors)
        // This one drawable instance is kept, and the listener below only replaces its colors, so
        // the background updates without being reassigned.
        findViewById<ViewPager>(R.id.viewPager).background = gradient

        // Setup Animated Background Color
        val evaluator = ArgbEvaluator()

        findViewById<ViewPager>(R.id.viewPager)?.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // Blends each of the three gradient stops from this page's colors toward the next
                // page's by positionOffset; on the last page both ends are the same array, so the
                // colors stay fixed.
                val colorStart = dataList[position].bgColors
                val colorEnd = if (position + 1 >= dataList.size) {
                    dataList[position].bgColors
                } else {
                    dataList[position + 1].bgColors
                }

                // With positionOffset 0.25, each stop lands a quarter of the way from the current
                // page's color to the next page's.
                val color1 = evaluator.evaluate(
                    positionOffset,
                    colorStart[0],
                    colorEnd[0]
                ) as Int
                val color2 = evaluator.evaluate(
                    positionOffset,
                    colorStart[1],
                    colorEnd[1]
                ) as Int
                val color3 = evaluator.evaluate(
                    positionOffset,
                    colorStart[2],
                    colorEnd[2]
                ) as Int
                gradient.colors = intArrayOf(color1, color2, color3)

                // The bottom text fades out in the first half of a swipe and fades back in with
                // the next page's text in the second half. At offset 0.3 alpha is 1 - 0.78 = 0.22,
                // and it reaches 0 near 0.385. At 0.75 it is |1 - 0.5| = 0.5, and at 1 it is back
                // to 1.
                if (positionOffset < 0.5f) {
                    findViewById<AppCompatTextView>(R.id.bottomText_textView).alpha =
                        1 - positionOffset * 2.6f
                    findViewById<AppCompatTextView>(R.id.bottomText_textView).text =
                        dataList[position].bottomText
                } else {
                    findViewById<AppCompatTextView>(R.id.bottomText_textView).alpha =
                        abs(1 - (1 - positionOffset) * 2f)
                    // The last page has no next entry, so its text is left unchanged.
                    if (position < dataList.size - 1) {
                        findViewById<AppCompatTextView>(R.id.bottomText_textView).text =
                            dataList[position + 1].bottomText
                    }
                }
            }

            // Resets the text, alpha and gradient to the settled page, because onPageScrolled can
            // leave them mid-blend. It also syncs pagePosition, so the button and back handling
            // follow swipes too.
            override fun onPageSelected(position: Int) {
                pagePosition = position
                findViewById<AppCompatTextView>(R.id.bottomText_textView).alpha = 1f
                findViewById<AppCompatTextView>(R.id.bottomText_textView).text =
                    dataList[position].bottomText
                gradient.colors = dataList[position].bgColors
                updateIndicator()
                updateNextButtonText()
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    /* Update NextButton Text According to Position */
    private fun updateNextButtonText() {
        // On the last page the next button becomes the finish button, and skip shrinks to zero
        // over 200 ms, then turns invisible so it can no longer be tapped.
        if (pagePosition == dataList.size - 1) {
            findViewById<Button>(R.id.btn_next)?.text =
                StringsManager.getInstance().getString(R.string.an_on_boarding_finish)
            findViewById<Button>(R.id.btn_skip)?.animate()?.scaleX(0f)?.scaleY(0f)
                ?.setDuration(200)
                ?.withEndAction {
                    findViewById<Button>(R.id.btn_skip)?.visibility = View.INVISIBLE
                }?.start()
        } else {
            findViewById<Button>(R.id.btn_next)?.text =
                StringsManager.getInstance().getString(R.string.an_on_boarding_next)
            // Skip is restored only after the hide has completed and made it invisible; the end
            // action is cleared before cancel, so a pending hide cannot run after skip is shown
            // again.
            if (findViewById<Button>(R.id.btn_skip)?.visibility == View.INVISIBLE) {
                findViewById<Button>(R.id.btn_skip)?.animate()?.withEndAction(null)?.cancel()
                findViewById<Button>(R.id.btn_skip)?.visibility = View.VISIBLE
                findViewById<Button>(R.id.btn_skip)?.animate()?.scaleX(1f)
                    ?.scaleY(1f)?.setDuration(200)
                    ?.start()
            }
        }
    }

    /* Update the Indicator Drawables According to Current Position */
    private fun updateIndicator() {
        // Indicator and page share the same index, so indicator N stands for page N.
        indicators?.forEachIndexed { index, imageView ->
            imageView.setBackgroundResource(
                if (index == pagePosition) R.drawable.indicator_selected else R.drawable.indicator_unselected
            )
        }
    }

    /* Move to Next position according to pagePosition */
    private fun onNextClicked() {
        // Clamps at the last page, so extra clicks keep it there.
        pagePosition += 1
        if (pagePosition >= dataList.size) {
            pagePosition = dataList.size - 1
        }

        // The animated move triggers onPageSelected, which refreshes the indicator and the button
        // text.
        findViewById<ViewPager>(R.id.viewPager)?.setCurrentItem(pagePosition, true)
    }

    /* Move to Previous Position according to pagePosition */
    private fun onPreviousClicked() {
        // On the first page nothing happens.
        if (pagePosition > 0) {
            pagePosition -= 1
            findViewById<ViewPager>(R.id.viewPager)?.setCurrentItem(pagePosition, true)
        }
    }

    /* Set Flag for OnBoardingActivity is shown and Close the OnBoardingActivity */
    private fun onFinishClicked() {
        // Setting onBoardingShown makes callOnBoarding return false from then on; apply writes the
        // flag asynchronously.
        Common.getInstance().sharedPreferences.edit()
            .putBoolean("onBoardingShown", true)
            .apply()
        finish()
    }

    /* Done with OnBoardingActivity and Call the finish */
    private fun onSkipClicked() {
        // Closes without setting onBoardingShown.
        finish()
    }

    /* Move to Previous Item when onBackPressed is called */
    override fun onBackPressed() {
        // Back never calls super, so it only steps back through the pages and never closes the
        // activity, even on the first page.
        onPreviousClicked()
    }

    /* Listen to Click Events and perform the Required Operation */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_skip -> onSkipClicked()
            // On the last page next acts as finish, matching the text that updateNextButtonText
            // sets.
            R.id.btn_next -> if (pagePosition == dataList.size - 1) {
                onFinishClicked()
            } else {
                onNextClicked()
            }
        }
    }

    /* Generate the OnBoardingData for Displaying in ViewPager */
    private fun generateOnBoardingData(hasFourPages: Boolean): List<OnBoardingData> {
        // This local list shadows the dataList field; setup copies the returned list into that
        // field.
        val dataList = arrayListOf<OnBoardingData>()

        val colorBlack = Color.parseColor("#000000")
        val colorPurpleLight = Color.parseColor("#030519")
        val colorPurpleDark = Color.parseColor("#110542")
        val colorRedDark = Color.parseColor("#E53935")
        val colorOrangeDark = Color.parseColor("#FFC107")

        /* Page 1 */
        dataList.add(
            OnBoardingData(
                0,
                StringsManager.getInstance()
                    .getString(
                        Utils.getStringResourceId(this, "an_onboarding_page_1_header_text")
                    ),
                StringsManager.getInstance()
                    .getString(
                        Utils.getStringResourceId(this, "an_onboarding_page_1_footer_text")
                    ),
                Utils.getDrawableResourceId(this, "ic_onboarding_page_1_image"),
                Utils.getDrawableResourceId(this, "ic_onboarding_page_1_icon"),
                intArrayOf(colorPurpleDark, colorBlack, colorPurpleLight)
            )
        )

        /* Page 2 */
        dataList.add(
            OnBoardingData(
                1,
                StringsManager.getInstance()
                    .getString(
                        Utils.getStringResourceId(this, "an_onboarding_page_2_header_text")
                    ),
                StringsManager.getInstance()
                    .getString(
                        Utils.getStringResourceId(this, "an_onboarding_page_2_footer_text")
                    ),
                Utils.getDrawableResourceId(this, "ic_onboarding_page_2_image"),
                Utils.getDrawableResourceId(this, "ic_onboarding_page_2_icon"),
                intArrayOf(colorPurpleLight, colorBlack, colorRedDark)
            )
        )

        /* Page 3 */
        dataList.add(
            OnBoardingData(
                2,
                StringsManager.getInstance()
                    .getString(
                        Utils.getStringResourceId(this, "an_onboarding_page_3_header_text")
                    ),
                StringsManager.getInstance()
                    .getString(
                        Utils.getStringResourceId(this, "an_onboarding_page_3_footer_text")
                    ),
                Utils.getDrawableResourceId(this, "ic_onboarding_page_3_image"),
                Utils.getDrawableResourceId(this, "ic_onboarding_page_3_icon"),
                if (hasFourPages) intArrayOf(
                    colorPurpleLight,
                    colorBlack,
                    colorPurpleLight
                ) else intArrayOf(colorPurpleDark, colorBlack, colorPurpleLight)
            )
        )

        /* Page 4, only when its image is present */
        if (hasFourPages) {
            // Page 4 is added only when setup found its image. In that case page 3 is no longer
            // last and gets different gradient colors above.
            dataList.add(
                OnBoardingData(
                    3,
                    StringsManager.getInstance()
                        .getString(
                            Utils.getStringResourceId(this, "an_onboarding_page_4_header_text")
                        ),
                    StringsManager.getInstance()
                        .getString(
                            Utils.getStringResourceId(this, "an_onboarding_page_4_footer_text")
                        ),
                    Utils.getDrawableResourceId(this, "ic_onboarding_page_4_image"),
                    Utils.getDrawableResourceId(this, "ic_onboarding_page_4_icon"),
                    intArrayOf(colorBlack, colorPurpleLight, colorOrangeDark)
                )
            )
        }

        return dataList
    }
}
