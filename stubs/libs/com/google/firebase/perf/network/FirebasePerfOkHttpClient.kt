// Stand-in for com.google.firebase.perf.network (Firebase Performance, not served by any registry
// here): enqueues the call unchanged; the performance tracing service itself is not here.
package com.google.firebase.perf.network

import okhttp3.Call
import okhttp3.Callback

object FirebasePerfOkHttpClient {
    @JvmStatic
    fun enqueue(call: Call, callback: Callback) = call.enqueue(callback)
}
