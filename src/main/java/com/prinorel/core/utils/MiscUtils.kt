package com.prinorel.core.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import androidx.core.text.HtmlCompat
import com.prinorel.core.R
import com.prinorel.core.SyteTorSkinsApp
import timber.log.Timber

/**
 * Provide a full url string if you want
 * @see Patterns.WEB_URL
 */
fun launchExternalWebPage(url: String?) {

    if (TextUtils.isEmpty(url)) return

    // This check can never be reached, because the line before already returned on an empty url.
    if (TextUtils.isEmpty(url)) {
        Timber.e("goWebsite, url empty")
        return
    }
    if (!Patterns.WEB_URL.matcher(url).matches()) {
        Timber.e("goWebsite, url not valid")
        return
    }

    val urlWithProtocol = if (url!!.startsWith("https://") || url.startsWith("http://")) url else "http://$url"
    shareViewUri(urlWithProtocol)
}

/**
 * Launches sms app with target number set
 *
 * @param number message recipient's phone number. ex 1234567890
 */
fun launchSmsApp(number: String?) {
    try {
        // A null number still builds an sms: URI. Failures such as no handler app are logged and
        // swallowed.
        val intent = Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", number, null))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        SyteTorSkinsApp.applicationContext().startActivity(intent)
    } catch (e: Exception) {
        Log.e("launchSmsApp error:", e.toString())
    }
}

/**
 * Launches an email application addressed to the given email address.
 */
fun sendEmail(context: Context, emailAddress: String?) {
    val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailAddress, null))
    // Example: with app_name "Radio", the subject is "Radio Email".
    val subject = SyteTorSkinsApp.applicationContext().getString(R.string.app_name) + " Email"
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(Intent.createChooser(emailIntent, "Send Email"))
}

/**
 * Launch the phone app ready to dial the specified number.
 * @param number PhoneNumber. ex: 1234567890
 */
fun makeACall(number: String?): Boolean {
    try {
        SyteTorSkinsApp.applicationContext()
            .startActivity(Intent(Intent.ACTION_DIAL)
            .setData(Uri.parse("tel://$number"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        return true
    } catch (e: Exception) {
        Log.e("error:", e.toString())
    }
    return false
}

/**
 * Opens the given address in Google Maps.
 */
fun shareAddressWithMap(unEncodedAddress: String?) {
    // Coordinates 0,0 with a q parameter make the maps app search for the encoded address text.
    val gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(unEncodedAddress))

    val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // Restricting the intent to the maps package means startActivity throws when that app is not
    // installed. Nothing here catches it.
    mapIntent.setPackage("com.google.android.apps.maps")
    SyteTorSkinsApp.applicationContext()
        .startActivity(mapIntent)
}

/**
 * Converts an HTML formatted string into its corresponding plain text representation.
 */
fun stripHtml(html: String?): String? {
    if (!TextUtils.isEmpty(html)) {
        if (html != null) {
            // The first match wins. A "%26amp;" string is decoded whole, and any img tag in it is
            // not removed.
            if (html.contains("%26amp;")) {
                return HtmlCompat.fromHtml(html.replace("%26amp;", "&"), HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
            }
            if (html.contains("<img ")) {
                // Only the first img tag is removed, up to the first ">" after it, so "/>" and a
                // plain ">" both end it.
                val start = html.indexOf("<img ", 0)
                val end = html.indexOf(">", start)
                val firstHalf = html.substring(0, start)
                val secondHalf = html.substring(end + 1)
                return HtmlCompat.fromHtml(firstHalf + secondHalf, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
            } else return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
        }
    }
    // An empty or null input comes back unchanged.
    return html
}
