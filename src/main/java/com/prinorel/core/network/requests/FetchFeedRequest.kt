package com.prinorel.core.network.requests

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.prinorel.core.network.APIManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import timber.log.Timber
import java.io.IOException

/**
 * GETs the app feed and hands its body text to onSuccess unparsed; a transport failure, a non-2xx
 * status or a failed body read goes to onError instead.
 */
class FetchFeedRequest(url: String) : BaseRequest<String>(url) {
    override fun execute() {
        super.execute()
        FirebasePerfOkHttpClient.enqueue(APIManager.okHttpClient.newCall(request), object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Timber.e(e)
                callback?.onError(e)
            }

            override fun onResponse(call: Call, response: Response) {
                val text = try {
                    bodyTextOf(response)
                } catch (e: IOException) {
                    callback?.onError(e)
                    return
                }
                callback?.onSuccess(text)
            }
        })
    }
}
