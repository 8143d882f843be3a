/*
 * Lazily builds one shared HTTP client that logs request and response lines, and one shared XML
 * reader.
 */
package com.prinorel.core.network

import com.tickaroo.tikxml.TikXml
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

object APIManager {
    val okHttpClient: OkHttpClient by lazy {
        val interceptor = HttpLoggingInterceptor()
        interceptor.level = HttpLoggingInterceptor.Level.BASIC
        OkHttpClient.Builder()
            .addInterceptor(interceptor)
            .build()
    }

    val tikXml: TikXml by lazy {
        // Elements without a binding are skipped rather than failing.
        TikXml.Builder()
            .exceptionOnUnreadXml(false)
            .build()
    }
}
