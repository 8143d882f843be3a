package com.prinorel.chromecast

import android.content.Context

import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.norlazo.utils.AppModelHelper
import com.prinorel.chromecast.helpers.ChromeCastManager

/** Cast framework options, using the receiver app id given to ChromeCastManager.init. */
class CastOptionsProvider : OptionsProvider {

    override fun getCastOptions(context: Context): CastOptions {
        val appId = ChromeCastManager.getInstance().appId?.takeIf { it.isNotBlank() }
            ?: AppModelHelper.getChromeCastModel()?.appId?.takeIf { it.isNotBlank() }
            ?: CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID
        return CastOptions.Builder()
            .setReceiverApplicationId(appId)
            .build()
    }

    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? = null
}
