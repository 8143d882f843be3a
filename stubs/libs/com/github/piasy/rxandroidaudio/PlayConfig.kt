// Stand-in for com.github.piasy.rxandroidaudio (RxAndroidAudio, not served by any registry here):
// what RxAudioPlayer.play should play, either a url or a local file, and whether to loop it.
package com.github.piasy.rxandroidaudio

import java.io.File

class PlayConfig private constructor(val url: String?, val file: File?, val looping: Boolean) {

    class Builder internal constructor(private val url: String?, private val file: File?) {
        private var looping = false

        fun looping(looping: Boolean): Builder {
            this.looping = looping
            return this
        }

        fun build(): PlayConfig = PlayConfig(url, file, looping)
    }

    companion object {
        @JvmStatic
        fun url(url: String?): Builder = Builder(url, null)

        @JvmStatic
        fun file(file: File?): Builder = Builder(null, file)
    }
}
