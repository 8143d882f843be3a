package com.prinorel.core.network.requests

/**
 * GETs the app feed and hands its body text to onSuccess unparsed; a transport failure, a non-2xx
 * status or a failed body read goes to onError instead.
 */
class FetchFeedRequest(url: String) : BaseRequest<String>(url) {
    override fun execute() {
        super.execute()
        enqueueForBodyText { it }
    }
}
