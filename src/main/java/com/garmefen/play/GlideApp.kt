package com.garmefen.play

import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * The entry that Glide's annotation processor would generate from an app module; MyGlideAppModule
 * adds nothing to Glide's defaults, so this hands on to Glide itself.
 */
object GlideApp {
    @JvmStatic
    fun with(view: View): RequestManager = Glide.with(view)
}
