package com.garmefen.play.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder

/**
 * Starts the app's image loads: a URL or resource id, loaded for the given context.
 */
object GlideManager {
    @JvmStatic
    fun getGlide(context: Context?, model: Any?): RequestBuilder<Drawable> = Glide.with(context!!).load(model)

    @JvmStatic
    fun getGlideAsBitmap(context: Context, url: String): RequestBuilder<Bitmap> = Glide.with(context).asBitmap().load(url)
}
