package com.prinorel.core.network.requests

import com.google.gson.Gson
import com.prinorel.core.network.responses.bible_verse.BibleVerseListContent
import java.io.IOException

/**
 * GETs the verse list and parses its JSON body with Gson; a transport failure, a non-2xx status,
 * an empty body or malformed JSON goes to onError.
 */
class GetBibleVersesRequest(url: String) : BaseRequest<BibleVerseListContent>(url) {
    override fun execute() {
        super.execute()
        enqueueForBodyText {
            // Gson returns null for an empty document.
            Gson().fromJson(it, BibleVerseListContent::class.java) ?: throw IOException("Empty JSON body from $url")
        }
    }
}
