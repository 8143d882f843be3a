package com.prinorel.core.utils

import android.content.Context
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import timber.log.Timber

/** Loads the photo at the specified URL into the specified ImageView, using the fallback image as placeholder and on error. */
fun bindImagePicasso(context: Context?, imUrl: String?, into: ImageView, @DrawableRes fallbackResId: Int = 0) {
    // A null context returns early. A blank URL loads nothing: it cancels the view's earlier load
    // and shows the fallback, or clears the view when there is none.
    if (context == null) return
    val creator = Picasso
            .with(context)
            .load(imUrl?.takeUnless { it.isBlank() })
    // 0 means there is no fallback, and is never passed to Picasso as a resource id.
    if (fallbackResId != 0) {
        creator.error(fallbackResId)
         .placeholder(fallbackResId)
    }
    creator.into(into)
}

/**
 * Trigger a prefetch of an image path if it is present. This will load an image into
 * Picasso's cache so it can be used quickly later.
 */
fun preFetchImageIfNecessary(context: Context?, imagePath: String?) {
    // A null context or path skips the prefetch. An empty path still goes through to Picasso.
    if (context == null || imagePath == null) return
    Picasso
        .with(context)
        .load(imagePath)
        .fetch(object : Callback {
        override fun onSuccess() {
            Timber.d("onSuccess")
        }

        override fun onError() {
            Timber.d("onError")
        }
    })
}
