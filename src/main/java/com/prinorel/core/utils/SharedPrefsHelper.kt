/*
 * Wraps one private SharedPreferences file, opened once when the object is first used, with typed
 * getters and setters. Writes use apply, so they reach memory at once and disk asynchronously.
 * Missing keys read as null for strings, false for booleans, and the caller's default for ints.
 */
package com.prinorel.core.utils

import android.content.Context
import android.content.SharedPreferences
import com.prinorel.core.SyteTorSkinsApp

object SharedPrefsHelper { 
    /**
     * Read only in init, so changing it after first use opens no other file.
     */
    var PREFERENCES = "SharedPrefsHelper_solutionfm"
    
    private val sharedPreferences: SharedPreferences

    init {
        sharedPreferences = SyteTorSkinsApp.applicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    }

    interface PREF_KEYS {
        companion object {
            val ALARM_SET = "ALARM_SET"
            val HOUR = "HOUR"
            val MIN = "MIN"
            val STATION_SELECTION = "STATION_SELECTION"
        }
    }

    fun setString(key: String, value: String) {
        sharedPreferences.edit().putString(key, value).apply()
    }

    fun getString(key: String): String? = sharedPreferences.getString(key, null)

    fun setInt(key: String, value: Int) {
        sharedPreferences.edit().putInt(key, value).apply()
    }

    fun getInt(key: String, defaultValue: Int): Int = sharedPreferences.getInt(key, defaultValue)

    fun setBoolean(key: String, value: Boolean) {
        sharedPreferences.edit().putBoolean(key, value).apply()
    }

    fun getBoolean(key: String): Boolean = sharedPreferences.getBoolean(key, false)
}
