package com.prinorel.core.network.requests

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.gson.JsonParseException
import com.prinorel.core.network.APIManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import timber.log.Timber
import java.io.IOException

abstract class BaseRequest<T>(
    var url: String
) {
    protected var callback: RequestCallback<T>? = null
    protected lateinit var request: Request

    open fun execute() {
        // Subclasses must call this first; the enqueue code reads request afterwards and it is
        // uninitialised until then.
        request = Request.Builder().url(url).build()
    }

    /**
     * Returns this so a caller can chain execute() after it; a second call replaces the earlier
     * callback.
     */
    fun addCallback(callback: RequestCallback<T>) : BaseRequest<T> {
        this.callback = callback
        return this
    }

    /**
     * Queues the request and hands the body text of its 2xx response, turned into the result by
     * parse, to onSuccess. A transport failure, a non-2xx status, a missing body, or an
     * IOException or JsonParseException from parse goes to onError instead.
     */
    protected fun enqueueForBodyText(parse: (String) -> T) {
        FirebasePerfOkHttpClient.enqueue(APIManager.okHttpClient.newCall(request), object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Timber.e(e)
                callback?.onError(e)
            }

            override fun onResponse(call: Call, response: Response) {
                val result = try {
                    parse(bodyTextOf(response))
                } catch (e: IOException) {
                    callback?.onError(e)
                    return
                } catch (e: JsonParseException) {
                    callback?.onError(e)
                    return
                }
                callback?.onSuccess(result)
            }
        })
    }

    /** The body text of a 2xx response, which is closed on every path. */
    private fun bodyTextOf(response: Response): String = response.use {
        if (!it.isSuccessful) throw IOException("HTTP ${it.code} ${it.message} for $url")
        it.body?.string() ?: throw IOException("No body for $url")
    }
}
