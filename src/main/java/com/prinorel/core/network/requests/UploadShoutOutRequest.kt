package com.prinorel.core.network.requests

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.prinorel.core.network.APIManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import timber.log.Timber
import java.io.File
import java.io.IOException

/**
 * Does not call super.execute(), because it builds its own POST request instead of a GET.
 */
class UploadShoutOutRequest(url: String, val name: String?, private val audioFile: File) : BaseRequest<Boolean>(url) {
    override fun execute() {
        // The file is streamed when the request is sent, so it must still exist until then.
        val audioFileBody = RequestBody.create("audio/m4a".toMediaTypeOrNull(), audioFile)
        val audioFilePart = MultipartBody.Part.createFormData("file", audioFile.name, audioFileBody)

        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addPart(audioFilePart)
        // A null name leaves the name field out of the form entirely.
        name?.let {
            builder.addPart(MultipartBody.Part.createFormData("name", it))
        }
        request = Request.Builder()
            .url(url)
            .post(builder.build())
            .build()

        FirebasePerfOkHttpClient.enqueue(APIManager.okHttpClient.newCall(request), object: Callback {
            override fun onFailure(call: Call, e: IOException) {
                Timber.e(e)
                callback?.onError(e)
            }

            override fun onResponse(call: Call, response: Response) {
                // Any response, including an error status, is sent to onSuccess; the Boolean
                // reports whether the status was 2xx, and onError only covers transport failures.
                // The response is closed first so its connection goes back to the pool.
                callback?.onSuccess(response.use { it.isSuccessful })
            }

        })
    }
}
