/*
 * Builds the image-search URL used to find artwork for a recent song, or yields null when no nonce
 * is available.
 */
package com.prinorel.core.extensions

import android.content.Context

import com.norlazo.utils.AppModelHelper
import com.prinorel.core.R
import com.prinorel.core.SyteTorSkinsApp
import com.prinorel.core.models.view_models.RecentSong
import java.net.URLEncoder

/**
 * Null title or artist becomes empty; each is trimmed and UTF-8 encoded, then joined with '+'. For
 * example, title "Hello World" and artist "Adele" give term=Hello+World+Adele.
 */
fun RecentSong.getSongToImageServiceUrl(): String? {
    val nonce = getNonce()

    return nonce?.let {
        "http://imagesearch.example/song2img/search/?term=${URLEncoder.encode(title.orEmpty().trim(), "UTF-8")}+${URLEncoder.encode(artist.orEmpty().trim(), "UTF-8")}&out=url&_nonce=$nonce"
    }
}

// private

private fun getNonce(): String? {
    val context: Context = SyteTorSkinsApp.applicationContext()
    val nonceFromRes = context.resources?.getString(R.string.song2img_nonce)
    // The AppModelHelper nonce wins, and the string resource is the fallback.
    return AppModelHelper.getItunesArtworkNonce() ?: nonceFromRes
}
