/*
 * Hands content to other apps through intents started from the application context. shareViewUri
 * opens a URI for viewing in a new task. shareImage loads an image with Picasso, saves the bitmap
 * to the media store as JPEG through addToMediaStore, then opens a chooser that sends that URI
 * with the text. The Target stays in loadingShareTargets from the start of loading until success
 * or failure removes it.
 */
package com.prinorel.core.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import com.prinorel.core.SyteTorSkinsApp
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import java.lang.ref.WeakReference

/** The targets of shares whose image is still loading, held here because Picasso only holds them weakly. */
private val loadingShareTargets = mutableSetOf<Target>()

fun shareViewUri(uri: String) {
    val context = SyteTorSkinsApp.applicationContext()
    val i = Intent(Intent.ACTION_VIEW)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        .setData(Uri.parse(uri))
    // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called on the application context
    // rather than on an activity.
    context.startActivity(i)
}

fun shareImage(weakContext: WeakReference<Context?>, url: String, content: String?, displayTitle: String? = "image") {
    // Picasso keeps only a weak reference to its Target, so loadingShareTargets holds this one
    // until loading ends.
    val target = object: Target {
        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
            loadingShareTargets.remove(this)
            val context = weakContext.get()
            // If the context was collected while loading, or the bitmap is null, the share ends
            // silently and nothing is saved.
            if (context != null && bitmap != null) {
                val uri = bitmap.addToMediaStore(context, Bitmap.CompressFormat.JPEG, "image/jpeg", displayTitle)
                if (uri != null) {
                    val intent = Intent()
                    intent.setAction(Intent.ACTION_SEND)
                    intent.putExtra(Intent.EXTRA_TEXT, content)
                    intent.putExtra(Intent.EXTRA_STREAM, uri)
                    intent.setType("image/jpeg")
                    // Grants the receiving app read access to the shared URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(Intent.createChooser(intent, "Send to"))
                }
            }
        }
        
        override fun onBitmapFailed(errorDrawable: Drawable?) {
            loadingShareTargets.remove(this)
        }
        
        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
        }
    }
    loadingShareTargets.add(target)
    Picasso.with(SyteTorSkinsApp.applicationContext())
        .load(url)
        .into(target)

}
