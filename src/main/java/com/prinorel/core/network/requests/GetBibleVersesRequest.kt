package com.prinorel.core.network.requests

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.prinorel.core.network.APIManager
import com.prinorel.core.network.responses.bible_verse.BibleVerseListContent
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import timber.log.Timber
import java.io.IOException

/**
 * GETs the verse list and parses its JSON body with Gson; a transport failure, a non-2xx status,
 * an empty body or malformed JSON goes to onError.
 */
class GetBibleVersesRequest(url: String) : BaseRequest<BibleVerseListContent>(url) {
    override fun execute() {
        super.execute()
        FirebasePerfOkHttpClient.enqueue(APIManager.okHttpClient.newCall(request), object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Timber.e(e)
                callback?.onError(e)
            }

            override fun onResponse(call: Call, response: Response) {
                val content = try {
                    // Gson returns null for an empty document.
                    Gson().fromJson(bodyTextOf(response), BibleVerseListContent::class.java)
                        ?: throw IOException("Empty JSON body from $url")
                } catch (e: IOException) {
                    callback?.onError(e)
                    return
                } catch (e: JsonParseException) {
                    callback?.onError(e)
                    return
                }
                callback?.onSuccess(content)
            }
        })
    }
}
