/*
 * Holds the app's current language in a BehaviorSubject seeded from Lingver, lets observers
 * subscribe, and switches between English and Spanish. init must run before any other call, since
 * the subject is lateinit. A change stores the locale with Lingver, reloads the local feed and the
 * station, recent-songs and podcast data, then restarts the UI at the splash screen.
 */
package com.prinorel.core.services

import android.app.Application
import android.content.Context
import android.content.Intent

import com.norlazo.FeedManager
import com.prinorel.core.R
import com.prinorel.core.ui.MainActivity
import com.prinorel.core.ui.SplashActivity
import com.yariksoffice.lingver.Lingver

import io.reactivex.observers.DisposableObserver
import io.reactivex.subjects.BehaviorSubject

import timber.log.Timber

object LocaleService {

    const val LANGUAGE_ENGLISH = "en"
    const val LANGUAGE_SPANISH = "es"
    const val LANGUAGE_ENGLISH_COUNTRY = "US"

    private lateinit var localeSubject: BehaviorSubject<String>
    /**
     * After init this holds Lingver's language, since init publishes it at once.
     */
    fun getValue() = localeSubject.value

    fun init(application: Application) {
        Lingver.init(application)
        localeSubject = BehaviorSubject.create()
        updateState(
            Lingver.getInstance().getLanguage()
        )
    }

    fun observerState(observer: DisposableObserver<String>): DisposableObserver<String> {
        return localeSubject.subscribeWith(observer)
    }

    @Synchronized
    private fun updateState(locale: String) {
        localeSubject.onNext(locale)
    }

    fun switchLocale(context: Context) {
        changeLocale(
            context, when (getValue()) {
                // Any value other than English, null included, switches to English.
                LANGUAGE_ENGLISH -> LANGUAGE_SPANISH
                else -> LANGUAGE_ENGLISH
            }
        )
    }

    fun changeLocale(context: Context, newLocale: String) {
        // Asking for the current locale returns early, so no reload or restart happens.
        if (newLocale == localeSubject.value) {
            Timber.d("changeLocale, locale already set")
            return
        }
        Lingver.getInstance().setLocale(context, newLocale)
        FeedManager.load(context, context.getString(R.string.local_json), true)
        updateState(newLocale)

        StationManager.reload()
        RecentSongsService.reload()
        PodCastService.reload()

        (context as MainActivity).apply {
            finishAffinity()
            startActivity(
                Intent(context, SplashActivity::class.java)
                    .putExtra(SplashActivity.EXTRA_LOCALE_CHANGE, true)
            )
        }
    }
}
