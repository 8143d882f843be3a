package com.prinorel.core.network.requests

import okhttp3.Request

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
}
