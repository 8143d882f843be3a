/*
 * Holds one app-wide AppBaseModel parsed from a JSON feed and prefers a copy saved in the app's
 * files directory over a bundled asset. load reads the saved copy, or the asset when none exists,
 * and parses it with Gson using a custom MenuItemModel deserialiser. Any exception during load
 * falls back to parsing the asset alone. updateIfNecessary swaps in newer JSON and saves it once
 * it parses.
 */
package com.norlazo

import android.content.Context
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.norlazo.models.AppBaseModel
import com.norlazo.models.menuItems.MenuItemModel
import com.norlazo.utils.MenuItemDeserialiser
import java.io.File

object FeedManager {

    private const val FEED_FILENAME = "APP_FEED"

    /**
     * Null until load or updateIfNecessary runs, and stays null when neither source yields a
     * string.
     */
    var appModel: AppBaseModel? = null

    fun load(context: Context, jsonFile: String, clearCached: Boolean = false)  {

        try {
            if (clearCached) {
                // Deleting the saved copy makes readLocally return null, so the asset feed is used
                // instead.
                File(context.filesDir, FEED_FILENAME).delete()
            }

            val locallySavedStr = readLocally(context)
            val feedAsString =  locallySavedStr ?: getDefaultFeedFromAssets(context, jsonFile)

            appModel = parseAppModel(feedAsString)

        } catch (e: Exception) {
            e.printStackTrace()

            // This fallback sits outside the try, so an error reading or parsing the asset
            // propagates to the caller.
            appModel = parseAppModel(getDefaultFeedFromAssets(context, jsonFile))
        }
    }

    fun updateIfNecessary(context: Context, latestFeedJson: String) {
        // The saved file is only overwritten when the new JSON parses to a non-null model; JSON
        // that does not parse keeps the current model and saved file.
        (try { parseAppModel(latestFeedJson) } catch (e: JsonParseException) { null })?.let {

            appModel = it
            val file = File(context.filesDir, FEED_FILENAME)
            file.writeText(latestFeedJson)
        }
    }

    private fun parseAppModel(feedAsString: String?): AppBaseModel? {
        val gson = GsonBuilder().registerTypeAdapter(MenuItemModel::class.java, MenuItemDeserialiser()).create()
        return feedAsString?.let { gson.fromJson(it, AppBaseModel::class.java) }
    }

    private fun getDefaultFeedFromAssets(context: Context, jsonFile: String): String? {
        context.assets?.open(jsonFile)?.let {
            val size = it.available()
            val buffer = ByteArray(size)

            it.read(buffer)
            it.close()

            return String(buffer)
        }
        return null
    }

    private fun readLocally(context: Context): String? {
        val file = File(context.filesDir, FEED_FILENAME)

        if (file.exists()) {
            return file.readText()
        }

        return null
    }
}
