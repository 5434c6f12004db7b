/*
 * Gathers helpers used across the app for URL normalisation, on-screen size calculations,
 * palette-driven gradients behind logos, stream type checks and duration formatting. Most sizing
 * helpers read the display width through the window service of the shared context held by
 * Common.instance, so that context must be set before they are called. The logo helpers load an
 * image through GlideManager, extract vibrant colours with GlidePalette and push a faded dominant
 * colour, made by getColorWithOpacity, into a gradient view. The resource lookups return 0 when an
 * identifier cannot be found.
 */
package com.garmefen.play

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.WindowManager
import android.widget.ImageView
import com.github.florent37.glidepalette.GlidePalette
import com.garmefen.play.data.GlideManager
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.model.Tag
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.views.VerticalLinearGradientView
import java.io.File
import java.net.URI
import java.net.URL
import java.net.URLDecoder
import java.util.concurrent.TimeUnit
import kotlin.math.ceil

/*
 * Utilities functions
 */
class Utils {

    companion object {

        private val TAG = Utils::class.simpleName

        fun getEncodedUrl(urlString: String) : String {
            try {
                if(isEncoded(urlString)) {
                    return urlString
                }

                val url = URL(urlString)
                // The multi-argument URI constructor quotes each component separately; a port of
                // -1, meaning none was given, stays absent in the result.
                val uri = URI(url.protocol, url.userInfo, url.host, url.port, url.path, url.query, url.ref)
                return uri.toURL().toString()
            } catch(e: Exception) {
                return urlString
            }
        }

        fun deleteFile(path: String) {

            val file = File(path)
            // File.delete reports failure by returning false instead of throwing, so a missing
            // path only shows up in the log.
            val deleteStatus = file.delete()

            Log.d(TAG, "File:->".plus(path).plus("was deleted with status:").plus(deleteStatus))
        }

        /**
         * Opacity is a percentage mapped to alpha with integer maths, and the colour's own alpha
         * is dropped: 25 gives 255*25/100 = 63 and 50 gives 127.
         */
        fun getColorWithOpacity(color: Int, opacity: Int) : Int {
            return Color.argb(255 * opacity /100,   Color.red(color),   Color.green(color), Color.blue(color));
        }

        fun computeRecentVideoStreamWidth() : Int {

            val windowManager = Common.instance.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)

            val margin = Common.instance.context.resources.getDimensionPixelSize(R.dimen.zn_margin)

            // Three margins are removed before dividing by 2.3, e.g. width 1080 and margin 16 give
            // (1080-48)/2.3 = 448.6, truncated to 448.
            return ((displayMetrics.widthPixels - (margin * 3)) / 2.3).toInt()
        }

        fun computeRecentStreamWidth() : Int {

            val windowManager = Common.instance.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)

            val margin = Common.instance.context.resources.getDimensionPixelSize(R.dimen.zn_margin)

            // Same as the method above with a 2.7 divisor: (1080-48)/2.7 = 382.2 becomes 382.
            return ((displayMetrics.widthPixels - (margin * 3)) / 2.7).toInt()
        }

        fun computeCardWidth(proportion: Double) : Int {

            val windowManager = Common.instance.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)

            // This variant uses the double margin dimension. A proportion of 0 divides to
            // Infinity, which toInt turns into Int.MAX_VALUE.
            val margin = Common.instance.context.resources.getDimensionPixelSize(R.dimen.zn_margin_double)

            return ((displayMetrics.widthPixels - (margin * 3)) / proportion).toInt()
        }

        fun computeCardWidthWithMargin(proportion: Double, margin: Int) : Int {

            val windowManager = Common.instance.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)

            // Removes proportion+1 margins in total, then splits the rest, e.g. width 1080, margin
            // 20 and proportion 3 give (1080-60-20)/3 = 333.3, truncated to 333.
            return (
                    ((displayMetrics.widthPixels.toDouble() - (margin.toDouble() * proportion))
                            - margin.toDouble())
                            / proportion
                    ).toInt()


        }

        fun convertDpToPixel(dp: Int): Int {
            val resources = Common.instance.context.resources
            // Scales by densityDpi/160 and truncates rather than rounds, e.g. 16dp at 480dpi gives
            // 16*3.0 = 48px.
            val px = dp * (resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
            return px.toInt()
        }

        /**
         * A string counts as encoded when decoding changes it, so one containing "+" also counts,
         * since decoding turns "+" into a space. A malformed sequence such as "%zz" throws here,
         * and that exception is caught in getEncodedUrl.
         */
        private fun isEncoded(url: String) : Boolean {
            val decodedURL = URLDecoder.decode(url, "UTF-8")
            return decodedURL != url
        }

        /**
         * A null url does nothing. Once the image loads, the gradient runs from the dominant
         * colour at 25% opacity, with colorB2 as the fallback when there is no dominant swatch, to
         * colorB1.
         */
        fun setLogoBackground(context: Context?, url: String?, image: ImageView, gradientView: VerticalLinearGradientView) {

            url?.let {

                GlideManager.getGlide(context, url)
                    .listener(
                        GlidePalette.with(url)
                            .use(GlidePalette.Profile.VIBRANT)
                            .use(GlidePalette.Profile.VIBRANT_LIGHT)
                            .use(GlidePalette.Profile.VIBRANT_DARK)
                            .intoCallBack { palette ->
                                gradientView.setGradientColors(
                                    getColorWithOpacity(palette!!.getDominantColor(UIResources.instance.colorB2), 25)
                                    , UIResources.instance.colorB1
                                )
                            }
                    ).into(image)
            }

        }

        /**
         * Same flow as setLogoBackground, but the dominant colour is at 50% opacity. The end
         * colour is white on the dark theme and black otherwise, at 25% opacity.
         */
        fun setPlayerLogo(context: Context?, url: String?, image: ImageView, gradientView: VerticalLinearGradientView) {

            url?.let {

                GlideManager.getGlide(context, url)
                    .listener(
                        GlidePalette.with(url)
                            .use(GlidePalette.Profile.VIBRANT)
                            .use(GlidePalette.Profile.VIBRANT_LIGHT)
                            .use(GlidePalette.Profile.VIBRANT_DARK)
                            .intoCallBack { palette ->
                                gradientView.setGradientColors(
                                    getColorWithOpacity(
                                        palette!!.getDominantColor(UIResources.instance.colorB2),
                                        50
                                    )
                                    ,
                                    getColorWithOpacity(
                                        if(UIResources.instance.isThemeDark) Color.WHITE else Color.BLACK,
                                        25
                                    )
                                )
                            }
                    ).into(image)
            }
        }

        /**
         * Returns 0 for a null context. The fallback multiplies the dp value by density and rounds
         * up, e.g. 24dp at density 2.75 gives 66px.
         */
        fun getStatusBarHeight(context: Context?): Int {
            var result = 0
            context?.let {

                val resources = context.resources
                val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")

                if (resourceId > 0) {
                    result = resources.getDimensionPixelSize(resourceId)
                } else {
                    //Fall back to a default height in dp when the system resource is missing
                    val sizeOffsetDp = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 24 else 25
                    result = ceil(sizeOffsetDp * resources.displayMetrics.density).toInt()
                }
            }
            return result
        }

        /**
         * Returns 0 when the platform dimen is not found.
         */
        fun getNavigationBarHeight(context: Context): Int {
            val resourceId = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
            return if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
        }

        fun getActionBarHeight(context: Context?): Int {
            val tv = TypedValue()
            // The safe call yields null for a null context, which is not true, so this returns 0
            // both then and when the theme has no actionBarSize.
            if (context?.theme?.resolveAttribute(android.R.attr.actionBarSize, tv, true) == true) {
                return TypedValue.complexToDimensionPixelSize(tv.data, context.resources.displayMetrics)
            }
            return 0
        }

        fun getResourceIdFromUrl(url: String) : String {
            val regex = "^((station://)|(channel://)|(stream://))".toRegex()
            return regex.replace(url,"")
        }

        fun getBackgroundResourceIdByTag(type: Tag.TypeEnum) : Int {

            // Any theme other than LIGHT picks the dark drawable. Tag types other than LOCATION
            // and GENRE get 0, meaning no drawable.
            return when(type) {
                Tag.TypeEnum.LOCATION -> if(UIResources.instance.theme  == UIResources.Theme.LIGHT)  R.drawable.browse_location_tag else R.drawable.browse_location_tag_dark
                Tag.TypeEnum.GENRE -> if(UIResources.instance.theme  == UIResources.Theme.LIGHT) R.drawable.browse_type_tag else R.drawable.browse_type_tag_dark
                else -> 0
            }
        }

        fun isVideo(stream: Stream?) : Boolean {
            return if(stream == null) false else {
                 isVideoType(stream.type)
            }
        }

        fun isVideo(stream: StreamInfo?) : Boolean {
            return if(stream?.type == null) false else {
                return isVideoType(stream.type)
            }
        }

        fun isVideoType(type: String?) : Boolean {
            return if(type == null) false else {

                // The comparison is case-insensitive against the enum's toString of four types, so
                // "YouTube" and "youtube" both match.
                type.lowercase() == com.garmefen.play.model.Stream.TypeEnum.YOUTUBE.toString().lowercase() ||
                        type.lowercase() ==  com.garmefen.play.model.Stream.TypeEnum.MP4.toString().lowercase() ||
                        type.lowercase() ==  com.garmefen.play.model.Stream.TypeEnum.MPG.toString().lowercase() ||
                        type.lowercase() ==  com.garmefen.play.model.Stream.TypeEnum.DAILYMOTION.toString().lowercase()
            }
        }

        fun isDailyMotion(stream: StreamInfo?) : Boolean {
            return if(stream?.type == null) false else {

                // Matches only the DAILYMOTION type, ignoring case; a null stream or type gives
                // false.
                if(stream.type.lowercase() == com.garmefen.play.model.Stream.TypeEnum.DAILYMOTION.toString().lowercase()) true
                else false
            }
        }

        fun isYoutube(type: String?) = if(type == null) false else {
            (type.lowercase() == com.garmefen.play.model.Stream.TypeEnum.YOUTUBE.toString().lowercase())
        }

        /**
         * The duration is in seconds. Leftover seconds above 30 round the minutes up, e.g. 5000
         * gives 1 hour, 23 minutes and 20 seconds, so 1h 23m with localised suffixes.
         */
        fun formatStreamDuration(separatorRequired: Boolean, duration: Long) : String {

            var hours = TimeUnit.SECONDS.toHours(duration)
            var minutes = TimeUnit.SECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(hours)
            val secondes = duration - TimeUnit.HOURS.toSeconds(hours) - TimeUnit.MINUTES.toSeconds(minutes)

            // Exactly 30 leftover seconds do not round up, so 3690 seconds shows as 1 hour 1
            // minute. A duration under 31 seconds yields an empty string.
            if(secondes > 30) {
                minutes = minutes.plus(1)
            }

            val string = StringBuilder()

            if(hours > 0) {
                string.append(hours.toString() + StringsManager.instance.getString(R.string.an_hour_short))
            }

            if(minutes > 0) {
                if(string.isNotEmpty()) {
                    string.append(" ")
                }

                string.append("${minutes}" + StringsManager.instance.getString(R.string.an_minute_short))
            }

            // The bullet separator is prepended only when something was written, so an empty
            // result stays empty.
            if(separatorRequired && string.isNotEmpty()) {
                string.insert(0, " \u2022 ")
            }

            return string.toString()
        }

        fun getDrawableResourceId(context: Context, id: String) = try {
            // getIdentifier already returns 0 for an unknown name; the catch also maps any thrown
            // exception to 0.
            context.resources.getIdentifier(id, "drawable", context.packageName)
        } catch (e: Exception) {
            0
        }

        fun getStringResourceId(context: Context, id: String) = try {
            context.resources.getIdentifier(id, "string", context.packageName)
        } catch (e: Exception) {
            0
        }


        /**
         * Joins the first character of each space-separated word without changing case, e.g. "red
         * fox" becomes "rf". Words left empty by repeated spaces are skipped. An empty text leaves
         * nothing to reduce, and the exception reduce throws makes runCatching return "".
         */
        fun getInitials(text: String?): String = if(text == null) "" else runCatching {
            text
                .split(' ')
                .mapNotNull { it.firstOrNull()?.toString() }
                .reduce { acc, s -> acc + s }

        }.getOrDefault("")
    }
}
