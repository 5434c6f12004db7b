/*
 * Holds one shared instance that reads a dark and a light palette of six colors from resources
 * when it is built, and keeps the current theme and its six current colors. initialize must run
 * before anything reads instance: it builds the object, reads the saved theme name from shared
 * preferences (or the configured default) and applies it without animation. Each time the colors
 * change, a ChangeTheme event goes to the UI event bus. The animated switch blends every color
 * from one palette to the other on each frame and saves the theme name when the animation ends or
 * is cancelled. Image getters pick drawables by the current theme.
 */
package com.garmefen.play.ui

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import com.garmefen.play.Common
import com.garmefen.play.R
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.UIEventBus

class UIResources(val context: Context) {

    companion object {
        /**
         * Reading this before initialize has run throws UninitializedPropertyAccessException.
         */
        lateinit var instance: UIResources
        /**
         * The JVM name is changed because the accessor generated for instance already takes the
         * name getInstance.
         */
        @JvmName("instanceOf") fun getInstance() = instance

        fun initialize(context: Context) {
            instance = UIResources(context)

            val pref = Common.instance.sharedPreferences
            val themeName = pref.getString(
                    "key_theme", context.getString(R.string.cfg_default_theme))
            // The stored string must be exactly LIGHT or DARK, or valueOf throws
            // IllegalArgumentException.
            instance.changeTheme(UIResources.Theme.valueOf(themeName!!))
        }
    }

    enum class Theme {
        LIGHT,
        DARK
    }

    /**
     * Holds one theme's fixed palette, in the same order that applyColors takes its arguments.
     */
    class ThemeRes(val theme: Theme, val colorB1: Int, val colorB2: Int, val colorT: Int,
                   val colorG: Int, val colorA: Int, val colorS: Int)

    val darkTheme: ThemeRes
    val lightTheme: ThemeRes

    val colorInterpolator = ArgbEvaluator()

    init {
        val resources = context.resources

        val darkB1 = resources.getColor(R.color.zn_dark_background_1)
        val darkB2 = resources.getColor(R.color.zn_dark_background_2)
        val darkT = resources.getColor(R.color.zn_dark_title)
        val darkG = resources.getColor(R.color.zn_dark_grey)
        val darkA = resources.getColor(R.color.zn_dark_accent)
        val darkS = resources.getColor(R.color.zn_dark_separator)
        darkTheme = ThemeRes(Theme.DARK, darkB1, darkB2, darkT, darkG, darkA, darkS)

        val lightB1 = resources.getColor(R.color.zn_light_background_1)
        val lightB2 = resources.getColor(R.color.zn_light_background_2)
        val lightT = resources.getColor(R.color.zn_light_title)
        val lightG = resources.getColor(R.color.zn_light_grey)
        val lightA = resources.getColor(R.color.zn_light_accent)
        val lightS = resources.getColor(R.color.zn_light_separator)
        lightTheme = ThemeRes(Theme.LIGHT, lightB1, lightB2, lightT, lightG, lightA, lightS)
    }

    /**
     * Until changeTheme first runs, the six colors below stay 0 while theme says LIGHT, so
     * initialize calls changeTheme right after construction.
     */
    var theme: Theme = Theme.LIGHT

    var colorB1 = 0

    var colorB2 = 0

    var colorT = 0

    var colorG = 0

    var colorA = 0

    var colorS = 0

    /**
     * Each getter is renamed for the JVM so it does not clash with the accessor the property
     * already generates under the same name.
     */
    @JvmName("colorAOf") fun getColorA() = colorA
    @JvmName("colorB1Of") fun getColorB1() = colorB1
    @JvmName("colorB2Of") fun getColorB2() = colorB2
    @JvmName("colorGOf") fun getColorG() = colorG
    @JvmName("colorSOf") fun getColorS() = colorS
    @JvmName("colorTOf") fun getColorT() = colorT
    @JvmName("logoImageOf") fun getLogoImage() = logoImage

    /**
     * Switches at once and posts the event even if the theme is unchanged, but does not write the
     * theme to preferences.
     */
    fun changeTheme(theme: Theme) {
        this.theme = theme
        when(theme) {
            Theme.LIGHT -> applyColors(lightTheme.colorB1, lightTheme.colorB2, lightTheme.colorT, lightTheme.colorG, lightTheme.colorA, lightTheme.colorS)
            Theme.DARK -> applyColors(darkTheme.colorB1, darkTheme.colorB2, darkTheme.colorT, darkTheme.colorG, darkTheme.colorA, darkTheme.colorS)
        }
    }

    val isThemeDark: Boolean
        get() = theme == Theme.DARK

    private fun applyColors(colorB1: Int, colorB2: Int, colorT: Int, colorG: Int, colorA: Int, colorS: Int) {
            this.colorB1 = colorB1
            this.colorB2 = colorB2
            this.colorT = colorT
            this.colorG = colorG
            this.colorA = colorA
            this.colorS = colorS

            // Posted on every call, including every animation frame, so subscribers can re-read
            // the current colors each time.
            UIEventBus.instance.post(ChangeTheme())
    }

    /**
     * Does nothing if the target theme is already current.
     */
    fun changeTheme(newTheme: Theme, animated: Boolean) {
        if (theme == newTheme) {
            return
        }

        val animator = ValueAnimator.ofFloat(0f, 1f)

        val startTheme: ThemeRes
        val endTheme: ThemeRes

        // With only two themes, the start palette is always the other one, not the colors on
        // screen.
        if (newTheme == Theme.LIGHT) {
            startTheme = darkTheme
            endTheme = lightTheme
        } else {
            startTheme = lightTheme
            endTheme = darkTheme
        }

        // Set before the animation runs, so isThemeDark and the image getters switch at once while
        // the colors are still blending.
        theme = newTheme

        animator.addListener(object: Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}

            override fun onAnimationEnd(animation: Animator?) {
                applyTheme()
            }

            override fun onAnimationCancel(animation: Animator?) {
                applyTheme()
            }

            override fun onAnimationStart(animation: Animator?) {}

            // Runs on end or cancel, so the theme is saved even if the animation is stopped
            // partway.
            fun applyTheme() {
                theme = newTheme

                val pref = Common.instance.sharedPreferences
                pref.edit().putString("key_theme", theme.toString()).apply()
            }
        })

        // animatedValue is a Float because of ofFloat. At 0 each color is the start color, at 1
        // the end color, and values in between blend each channel.
        animator.addUpdateListener { anim ->
            val colorB1 = colorInterpolator.evaluate(anim.animatedValue as Float, startTheme.colorB1, endTheme.colorB1) as Int
            val colorB2 = colorInterpolator.evaluate(anim.animatedValue as Float, startTheme.colorB2, endTheme.colorB2) as Int
            val colorT = colorInterpolator.evaluate(anim.animatedValue as Float, startTheme.colorT, endTheme.colorT) as Int
            val colorG = colorInterpolator.evaluate(anim.animatedValue as Float, startTheme.colorG, endTheme.colorG) as Int
            val colorA = colorInterpolator.evaluate(anim.animatedValue as Float, startTheme.colorA, endTheme.colorA) as Int
            val colorS = colorInterpolator.evaluate(anim.animatedValue as Float, startTheme.colorS, endTheme.colorS) as Int

            applyColors(colorB1, colorB2, colorT, colorG, colorA, colorS)
        }
        // The duration is in milliseconds; without animation the end colors apply at once.
        animator.duration = if (animated) 300 else 0
        animator.start()
    }

    /**
     * Any theme other than LIGHT, which here means DARK, gets the dark variant. The same rule
     * holds for each image getter below.
     */
    val logoImage: Int
        get() = when (theme) {
            Theme.LIGHT -> R.drawable.logo_light
            else -> R.drawable.logo_dark
        }

    val fullscreenDialogCloseImage: Int
        get() = when (theme) {
            Theme.LIGHT -> R.drawable.ic_close_black
            else -> R.drawable.ic_close
        }

    val fullscreenDialogHeaderBgImage: Int
        get() = when (theme) {
            Theme.LIGHT -> R.drawable.fullscreen_dialog_header_bg
            else -> R.drawable.fullscreen_dialog_header_bg_dark
        }

    val profileSubscribeHeaderBgImage: Int
        get() = when (theme) {
            Theme.LIGHT -> R.drawable.profile_subscribe_bg
            else -> R.drawable.profile_subscribe_bg_dark
        }
}
