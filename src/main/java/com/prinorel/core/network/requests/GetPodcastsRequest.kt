/*
 * Fetches a podcast feed and parses it as SoundCloud-format XML into a podcast list, which is
 * tagged with the feed URL before it goes to the callback. Transport failures go to onError, and
 * the status code is not checked.
 */
package com.prinorel.core.network.requests

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.prinorel.core.network.APIManager
import com.prinorel.core.network.responses.podcasts.PodcastListInterface
import com.prinorel.core.network.responses.podcasts.soundcloud.SoundCloudPodcastList
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import timber.log.Timber
import java.io.IOException

class GetPodcastsRequest(url: String) : BaseRequest<PodcastListInterface>(url) {
    override fun execute() {
        // Builds the GET request that the enqueue below reads, so it must come first.
        super.execute()
        FirebasePerfOkHttpClient.enqueue(APIManager.okHttpClient.newCall(request), object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Timber.e(e)
                callback?.onError(e)
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body
                // A null body calls neither onSuccess nor onError, so the caller gets no reply. The
                // body is closed once read.
                body?.use {
                    // The body stream is parsed directly, without reading it into a string.
                    APIManager.tikXml.read(body.source(), SoundCloudPodcastList::class.java).apply {
                        // Stores the URL this request fetched on the list before delivery.
                        thisFeedUrl = this@GetPodcastsRequest.url
                        callback?.onSuccess(this)
                    }
                }
            }

        })
    }
}
