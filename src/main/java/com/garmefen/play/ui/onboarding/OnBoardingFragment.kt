/*
 * Shows one onboarding page with a title and two images from an OnBoardingData value. The value is
 * put into the arguments Bundle as a Serializable and read back into data in onCreate.
 * onViewCreated then binds it to the views, and Glide loads the images. Because the value lives in
 * the arguments, it is back again when the system recreates the fragment.
 */
package com.garmefen.play.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.garmefen.play.GlideApp
import com.garmefen.play.R

class OnBoardingFragment : Fragment() {
    private var data: OnBoardingData? = null

    companion object {
        private const val DATA = "data"

        /**
         * Create pages only through this factory, because onCreate asserts that arguments exist
         * and throws otherwise.
         */
        fun newInstance(data: OnBoardingData): OnBoardingFragment {
            val fragment = OnBoardingFragment()
            val args = Bundle()
            args.putSerializable(DATA, data)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        data = arguments!!.getSerializable(DATA) as OnBoardingData?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
      return activity!!.layoutInflater.inflate(R.layout.onboarding_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.title_textView).apply {
            text = data?.topText
        }

        // Both images must be non-null here, because the !! after the safe call throws when data
        // or the image is null. The title above accepts null.
        GlideApp.with(requireView().findViewById<ImageView>(R.id.screenshot_imageView))
                .load(data?.screenshotImage!!)
                .into(requireView().findViewById<ImageView>(R.id.screenshot_imageView))

        GlideApp.with(requireView().findViewById<ImageView>(R.id.fab_imageView))
                .load(data?.iconImage!!)
                .into(requireView().findViewById<ImageView>(R.id.fab_imageView))
    }
}
