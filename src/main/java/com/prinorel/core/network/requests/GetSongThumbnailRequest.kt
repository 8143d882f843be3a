package com.prinorel.core.network.requests

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.prinorel.core.network.APIManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import timber.log.Timber
import java.io.IOException

/**
 * Asks the song2img search (out=url) for a song's image; the service answers with the image URL
 * as plain text, which goes trimmed to onSuccess. A non-2xx status (404 means no match), a blank
 * body or a transport failure goes to onError.
 */
class GetSongThumbnailRequest(url: String) : BaseRequest<String>(url) {
    override fun execute() {
        super.execute()
        FirebasePerfOkHttpClient.enqueue(APIManager.okHttpClient.newCall(request), object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Timber.e(e)
                callback?.onError(e)
            }

            override fun onResponse(call: Call, response: Response) {
                val imageUrl = try {
                    bodyTextOf(response).trim().ifEmpty { throw IOException("No image URL in the response for $url") }
                } catch (e: IOException) {
                    callback?.onError(e)
                    return
                }
                callback?.onSuccess(imageUrl)
            }
        })
    }
}
