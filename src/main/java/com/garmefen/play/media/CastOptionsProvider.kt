package com.garmefen.play.media

import android.content.Context
import com.garmefen.play.R
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider

/**
 * Named in the manifest for CastContext.getSharedInstance: casts to the receiver app google_cast_id.
 */
class CastOptionsProvider : OptionsProvider {
    override fun getCastOptions(context: Context): CastOptions =
        CastOptions.Builder().setReceiverApplicationId(context.getString(R.string.google_cast_id)).build()

    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? = null
}
