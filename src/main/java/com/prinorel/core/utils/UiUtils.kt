/*
 * Gathers UI helpers that turn config keys and social items into resource ids, convert dp to
 * pixels, tint drawables and color the status bar. Each reads resources through the application
 * context from SyteTorSkinsApp. The two social helpers share one rule: email, phone and SMS types
 * map directly, while web pages are matched by domain substring in moreInfo in a fixed order,
 * falling back to a generic website resource.
 */
package com.prinorel.core.utils

import android.graphics.drawable.Drawable
import android.os.Build
import android.util.TypedValue
import android.view.Window
import android.view.WindowManager
import androidx.annotation.ColorInt
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import com.norlazo.models.SocialItem
import com.norlazo.models.SocialItemType
import com.norlazo.utils.AppColorHelper
import com.prinorel.core.R
import com.prinorel.core.SyteTorSkinsApp

/**
 * Uses the device's display metrics and truncates toward zero; for example, 10dp at density 2.75
 * gives 27.5, returned as 27.
 */
fun getValueInDp(dp: Float): Int = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP,
    dp,
    SyteTorSkinsApp.applicationContext().resources.displayMetrics
).toInt()

/**
 * Maps a menu icon key to a mipmap or drawable id. Unknown keys fall back to the radio icon, and
 * two keys share the tickets icon.
 */
fun menuIconResFromString(key: String): Int {
    return when (key) {
        "icon_radio" -> R.mipmap.icon_radio
        "icon_stations" -> R.mipmap.icon_stations
        "icon_podcast" -> R.mipmap.icon_podcast
        "icon_shoutout" -> R.mipmap.icon_shoutout
        "icon_padlock" -> R.mipmap.icon_padlock
        "icon_recent_songs" -> R.mipmap.icon_recent_songs
        "icon_sms" -> R.mipmap.icon_sms
        "icon_social" -> R.mipmap.icon_social
        "icon_alarm" -> R.mipmap.icon_alarm_clock
        "icon_bible_verse" -> R.mipmap.ic_bible
        "icon_notices" -> R.mipmap.ic_notice
        "icon_cassette" -> R.mipmap.icon_cassette
        "icon_pray" -> R.mipmap.icon_pray
        "icon_schedule" -> R.mipmap.ic_schedule
        "icon_donate" -> R.mipmap.ic_donate
        "icon_gift" -> R.mipmap.icon_contest
        "icon_concert", "icon_events" -> R.mipmap.ic_tickets
        "icon_contact" -> R.drawable.ic_contact
        "icon_sleep_timer" -> R.drawable.ic_sleep_timer
        else -> R.mipmap.icon_radio
    }
}

fun getColorResFromType(socialItem: SocialItem): Int {
    // Types not listed in the when keep this email color.
    var colorRes = R.color.social_email
    when(socialItem.type) {
        SocialItemType.EMAIL -> colorRes = R.color.social_email
        SocialItemType.PHONE_NUMBER -> colorRes = R.color.social_tel
        SocialItemType.SMS -> colorRes = R.color.social_sms
        SocialItemType.WEB_PAGE -> when {
            // The first matching domain wins in this order, so a URL naming two services gets the
            // earlier one. The match is a plain substring test, so the domain counts wherever it
            // appears in the text.
            socialItem.moreInfo.contains("facebook.com") -> colorRes = R.color.social_facebook
            socialItem.moreInfo.contains("twitter.com") -> colorRes = R.color.social_twitter
            socialItem.moreInfo.contains("instagram.com") -> colorRes = R.color.social_instagram
            socialItem.moreInfo.contains("youtube.com") -> colorRes = R.color.social_youtube
            socialItem.moreInfo.contains("spotify.com") -> colorRes = R.color.social_spotify
            socialItem.moreInfo.contains("soundcloud.com") -> colorRes = R.color.social_soundcloud
            else -> {
                colorRes = R.color.social_website
            }
        }
    }
    return colorRes
}

fun getIconResFromType(socialItem: SocialItem): Int {
    // Types not listed in the when keep the website icon, unlike getColorResFromType, which
    // defaults to the email color.
    var iconRes = R.drawable.ic_social_website
    when(socialItem.type) {
        SocialItemType.EMAIL -> iconRes = R.drawable.ic_social_email
        SocialItemType.PHONE_NUMBER -> iconRes = R.drawable.ic_social_phone
        SocialItemType.SMS -> iconRes = R.drawable.ic_social_sms
        SocialItemType.WEB_PAGE -> when {
            socialItem.moreInfo.contains("facebook.com") -> iconRes = R.drawable.ic_social_facebook
            socialItem.moreInfo.contains("twitter.com") -> iconRes = R.drawable.ic_social_twitter
            socialItem.moreInfo.contains("instagram.com") -> iconRes = R.drawable.ic_social_instagram
            socialItem.moreInfo.contains("youtube.com") -> iconRes = R.drawable.ic_social_youtube
            socialItem.moreInfo.contains("spotify.com") -> iconRes = R.drawable.ic_social_spotify
            socialItem.moreInfo.contains("soundcloud.com") -> iconRes = R.drawable.ic_social_soundcloud
            else -> {
                iconRes = R.drawable.ic_social_website
            }
        }
    }
    return iconRes
}

/**
 * Returns the tinted wrapped drawable; it is mutated first, so the tint does not reach other uses of
 * the same resource.
 */
fun getDrawableWithTint(drawableResId: Int, @ColorInt color: Int): Drawable? {
    // A null drawable is returned as is, with no tint applied.
    var drawable: Drawable? = AppCompatResources.getDrawable(SyteTorSkinsApp.applicationContext(), drawableResId)
    drawable?.let { nonNullDrawable ->
        val wrappedDrawable: Drawable = DrawableCompat.wrap(nonNullDrawable.mutate())
        DrawableCompat.setTint(wrappedDrawable, color)
        drawable = wrappedDrawable
    }
    return drawable
}

fun configStatusBar(window: Window?) {
    // Does nothing below Lollipop, where statusBarColor is unavailable, or when the window is
    // null.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && window != null) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // statusBarColor only takes effect when the translucent flag is cleared and system bar
        // backgrounds are drawn.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = AppColorHelper.getPrimaryColor()
    }
}
