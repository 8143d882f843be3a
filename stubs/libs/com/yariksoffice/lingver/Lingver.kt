// Stand-in for com.yariksoffice.lingver (not served by any registry here): keeps the app's chosen
// language in SharedPreferences and applies it to Locale.getDefault() and to the resources of the
// application and of the context it is given.
package com.yariksoffice.lingver

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import java.util.Locale

class Lingver private constructor(private val application: Application) {

    private val prefs = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private var language: String = prefs.getString(KEY_LANGUAGE, null) ?: Locale.getDefault().language

    fun getLanguage(): String = language

    fun setLocale(context: Context, language: String) {
        this.language = language
        prefs.edit().putString(KEY_LANGUAGE, language).apply()
        apply(context)
    }

    private fun apply(context: Context) {
        val locale = Locale(language)
        Locale.setDefault(locale)
        update(context.resources, locale)
        if (application.resources !== context.resources) {
            update(application.resources, locale)
        }
    }

    @Suppress("DEPRECATION")
    private fun update(resources: Resources, locale: Locale) {
        val config = Configuration(resources.configuration)
        config.setLocale(locale)
        resources.updateConfiguration(config, resources.displayMetrics)
    }

    companion object {
        private const val PREFS_NAME = "lingver"
        private const val KEY_LANGUAGE = "language"

        private var instance: Lingver? = null

        /**
         * Binds Lingver to the application and applies the stored language, if one was chosen
         * earlier. A second call for the same application returns the existing instance; a call
         * with another application (a new process, or a new test application) rebinds to it.
         */
        @JvmStatic
        @Synchronized
        fun init(application: Application): Lingver {
            instance?.let { if (it.application === application) return it }
            // Unlike the library, no activity or component callbacks are registered here, so the
            // language is not applied again after a configuration change.
            return Lingver(application).also {
                instance = it
                if (it.prefs.contains(KEY_LANGUAGE)) it.apply(application)
            }
        }

        @JvmStatic
        @Synchronized
        fun getInstance(): Lingver =
            instance ?: throw IllegalStateException("Lingver.init(application) has not been called")
    }
}
