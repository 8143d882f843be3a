// Stand-in for the station's own servers (feeds, images, audio, shout-out upload and the song2img
// image search), which are not on this machine: one MockWebServer on 127.0.0.1:8931 that serves
// the files of stubs/station/data, generates WAV audio, records uploads and searches the images.
package stubs.station

import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.math.PI
import kotlin.math.sin
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

object StationServer {
    const val PORT = 8931
    private const val HOST = "127.0.0.1"
    private const val SAMPLE_RATE = 8000
    private const val MAX_SECONDS = 600

    data class Upload(val name: String?, val fileName: String?, val bytes: ByteArray)

    private val received = CopyOnWriteArrayList<Upload>()
    private var server: MockWebServer? = null
    private lateinit var dataDir: File

    /** Every upload received so far, oldest first. */
    val uploads: List<Upload> get() = received.toList()

    fun url(path: String): String = "http://$HOST:$PORT/${path.removePrefix("/")}"

    /** Starts the server once; later calls return it as it is. */
    @Synchronized
    fun start(): StationServer {
        if (server != null) return this
        dataDir = findDataDir()
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        server = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse = try {
                    route(request)
                } catch (e: Exception) {
                    text(500, "${e.javaClass.simpleName}: ${e.message}")
                }
            }
            start(InetAddress.getByName(HOST), PORT)
        }
        return this
    }

    /** Stops the server, as an outage of the station's servers would; start() brings it back. */
    @Synchronized
    fun stop() {
        server?.shutdown()
        server = null
    }

    /** Runs the server until the process is stopped. */
    @JvmStatic
    fun main(args: Array<String>) {
        start()
        println("Station server on ${url("")} serving $dataDir")
        Thread.currentThread().join()
    }

    /** The station.data system property, else stubs/station/data under the working directory or one of its parents. */
    private fun findDataDir(): File {
        System.getProperty("station.data")?.let { return File(it).absoluteFile }
        var dir: File? = File("").absoluteFile
        while (dir != null) {
            val candidate = File(dir, "stubs/station/data")
            if (candidate.isDirectory) return candidate
            dir = dir.parentFile
        }
        throw IllegalStateException("stubs/station/data not found from ${File("").absolutePath}; set -Dstation.data")
    }

    private fun route(request: RecordedRequest): MockResponse {
        // MockWebServer drops the path of an absolute-form request line ("GET http://host/path"),
        // which proxied requests use, so the target is read from the request line itself.
        val target = request.requestLine.split(' ').getOrNull(1) ?: return text(400, "Bad request line")
        val url = (if (target.startsWith("/")) "http://$HOST:$PORT$target" else target).toHttpUrlOrNull()
            ?: return text(400, "Bad request target: $target")
        val path = url.pathSegments.joinToString("/").trimEnd('/')
        return when {
            request.method == "POST" && path == "shoutout/upload" -> upload(request)
            request.method != "GET" -> text(405, "Method not allowed: ${request.method}")
            path == "song2img/search" -> song2img(url.queryParameter("term"))
            path.startsWith("audio/") && path.endsWith(".wav") && path.count { it == '/' } == 1 -> {
                val seconds = (url.queryParameter("seconds")?.toIntOrNull() ?: 20).coerceIn(1, MAX_SECONDS)
                bytes(wav(seconds), "audio/wav", request.getHeader("Range"))
            }
            else -> dataFile(path, request.getHeader("Range"))
        }
    }

    private fun dataFile(path: String, range: String?): MockResponse {
        val root = dataDir.canonicalFile
        val file = File(root, path).canonicalFile
        if (path.isEmpty() || !file.path.startsWith(root.path + File.separator) || !file.isFile) {
            return text(404, "Not found: /$path")
        }
        return bytes(file.readBytes(), contentType(file.name), range)
    }

    private fun contentType(name: String): String = when (name.substringAfterLast('.').lowercase()) {
        "xml" -> "application/xml"
        "json" -> "application/json"
        "png" -> "image/png"
        "jpg", "jpeg" -> "image/jpeg"
        "wav" -> "audio/wav"
        "html", "htm" -> "text/html"
        "txt" -> "text/plain"
        else -> "application/octet-stream"
    }

    /** The whole of data (200), or for "Range: bytes=N-" / "bytes=N-M" that part of it (206). */
    private fun bytes(data: ByteArray, type: String, range: String?): MockResponse {
        val response = MockResponse().setHeader("Content-Type", type).setHeader("Accept-Ranges", "bytes")
        // Only a single "bytes=N-" or "bytes=N-M" range matches. A suffix range "bytes=-N" or a
        // list of ranges, both of which HTTP allows, gets the whole body with 200.
        val match = range?.let { Regex("""bytes=(\d+)-(\d*)""").matchEntire(it.trim()) }
            ?: return response.setBody(Buffer().write(data))
        val start = match.groupValues[1].toLong()
        val end = (match.groupValues[2].toLongOrNull() ?: Long.MAX_VALUE).coerceAtMost(data.size - 1L)
        if (start >= data.size || end < start) {
            return response.setResponseCode(416).setHeader("Content-Range", "bytes */${data.size}")
        }
        return response.setResponseCode(206)
            .setHeader("Content-Range", "bytes $start-$end/${data.size}")
            .setBody(Buffer().write(data, start.toInt(), (end - start + 1).toInt()))
    }

    /** A PCM WAV file (mono, 16-bit, 8000 Hz) of a 440 Hz sine tone lasting seconds. */
    private fun wav(seconds: Int): ByteArray {
        val samples = seconds * SAMPLE_RATE
        val buffer = Buffer()
            .writeUtf8("RIFF").writeIntLe(36 + samples * 2).writeUtf8("WAVE")
            .writeUtf8("fmt ").writeIntLe(16).writeShortLe(1).writeShortLe(1)
            .writeIntLe(SAMPLE_RATE).writeIntLe(SAMPLE_RATE * 2).writeShortLe(2).writeShortLe(16)
            .writeUtf8("data").writeIntLe(samples * 2)
        for (i in 0 until samples) {
            buffer.writeShortLe((sin(2 * PI * 440 * i / SAMPLE_RATE) * 8000).toInt())
        }
        return buffer.readByteArray()
    }

    /**
     * Records a multipart/form-data upload with a "file" part and an optional "name" part.
     */
    private fun upload(request: RecordedRequest): MockResponse {
        val boundary = request.getHeader("Content-Type")?.toMediaTypeOrNull()
            ?.takeIf { it.type == "multipart" }?.parameter("boundary")
            ?: return text(400, "Expected multipart/form-data")
        var name: String? = null
        var fileName: String? = null
        var bytes: ByteArray? = null
        try {
            MultipartReader(request.body.clone(), boundary).use { reader ->
                while (true) {
                    val part = reader.nextPart() ?: break
                    val disposition = part.headers["Content-Disposition"] ?: continue
                    when (dispositionParam(disposition, "name")) {
                        "file" -> {
                            fileName = dispositionParam(disposition, "filename")
                            bytes = part.body.readByteArray()
                        }
                        "name" -> name = part.body.readUtf8()
                    }
                }
            }
        } catch (e: IOException) {
            return text(400, "Bad multipart body: ${e.message}")
        }
        val fileBytes = bytes ?: return text(400, "Missing the 'file' part")
        received += Upload(name, fileName, fileBytes)
        return text(200, "OK")
    }

    private fun dispositionParam(disposition: String, key: String): String? =
        Regex("""(?:^|;)\s*$key="([^"]*)"""").find(disposition)?.groupValues?.get(1)

    /**
     * Answers the URL of the image in data/images whose name words are all among the term's words,
     * preferring the image with the most words (then the first by file name). Words are the runs of
     * letters and digits, lowercased, so "Morning+Light+The+Sunbeams" matches
     * morning-light-the-sunbeams.png. No match is a 404 with an empty body.
     */
    private fun song2img(term: String?): MockResponse {
        val termWords = words(term.orEmpty()).toSet()
        val image = File(dataDir, "images").listFiles().orEmpty()
            .filter { it.isFile && contentType(it.name).startsWith("image/") }
            .sortedBy { it.name }
            .map { it to words(it.nameWithoutExtension) }
            .filter { (_, nameWords) -> nameWords.isNotEmpty() && termWords.containsAll(nameWords) }
            .maxByOrNull { (_, nameWords) -> nameWords.size }
            ?: return MockResponse().setResponseCode(404)
        return text(200, url("images/${image.first.name}"))
    }

    private fun words(text: String): List<String> =
        text.lowercase().split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotEmpty() }

    private fun text(code: Int, body: String): MockResponse = MockResponse()
        .setResponseCode(code)
        .setHeader("Content-Type", "text/plain; charset=utf-8")
        .setBody(body)
}
