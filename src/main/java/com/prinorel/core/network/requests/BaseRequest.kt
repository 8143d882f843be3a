package com.prinorel.core.network.requests

import okhttp3.Request
import okhttp3.Response
import java.io.IOException

abstract class BaseRequest<T>(
    var url: String
) {
    protected var callback: RequestCallback<T>? = null
    protected lateinit var request: Request

    open fun execute() {
        // Subclasses must call this first; callNetwork code reads request afterwards and it is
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
     * The body text of a 2xx response, which is closed on every path; a non-2xx status or a
     * missing body throws IOException.
     */
    protected fun bodyTextOf(response: Response): String = response.use {
        if (!it.isSuccessful) throw IOException("HTTP ${it.code} ${it.message} for $url")
        it.body?.string() ?: throw IOException("No body for $url")
    }
}
