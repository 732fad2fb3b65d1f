package configs

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.zm.common.Kue
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.File
import java.io.IOException

internal val gson = Gson()

/** What a request answered: its HTTP status and body text (the server's JSON envelope). */
class HttpResponse(val status: Int, val body: String)

/**
 * One request of the DSL. [url] is a path under [API.BASE_URL] (or a full address); [data] goes
 * into the query of a GET, the body of a POST (form fields, JSON when the Content-Type header says
 * so, multipart when a value is a File). [then] gets the body of a 2xx answer; a failed call, a
 * non-2xx answer or an exception in [then] reaches [catch].
 */
class HttpRequest {
    var url: String = ""
    var data: Map<String, Any?> = emptyMap()
    var headers: Map<String, String> = emptyMap()
    var synch: Boolean = false
    internal var onThen: (String) -> Unit = {}
    internal var onCatch: (Throwable) -> Unit = {}
    fun then(block: (String) -> Unit) { onThen = block }
    fun catch(block: (Throwable) -> Unit) { onCatch = block }
}

/**
 * The request DSL. With synch = true the call runs on the calling thread and returns the response
 * (null on failure); otherwise it is queued and returns null, and then/catch run on a pool thread.
 */
class Http(private val kue: Kue) {
    fun post(block: HttpRequest.() -> Unit): HttpResponse? = call("POST", HttpRequest().apply(block))
    fun get(block: HttpRequest.() -> Unit): HttpResponse? = call("GET", HttpRequest().apply(block))

    private fun call(method: String, r: HttpRequest): HttpResponse? {
        val request = try {
            build(method, r)
        } catch (e: Exception) {
            r.onCatch(e)
            return null
        }
        val c = client.newCall(request)
        if (!r.synch) {
            c.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) = r.onCatch(e)
                override fun onResponse(call: Call, response: Response) {
                    finish(r, response)
                }
            })
            return null
        }
        return try {
            finish(r, c.execute())
        } catch (e: IOException) {
            r.onCatch(e)
            null
        }
    }

    private fun finish(r: HttpRequest, response: Response): HttpResponse? {
        val res = response.use { HttpResponse(it.code, it.body?.string() ?: "") }
        if (res.status !in 200..299) {
            r.onCatch(IOException("HTTP ${res.status}"))
            return null
        }
        try {
            r.onThen(res.body)
        } catch (e: Exception) {
            r.onCatch(e)
        }
        return res
    }

    private fun build(method: String, r: HttpRequest): Request {
        val full = if (r.url.startsWith("http")) r.url else API.BASE_URL.trimEnd('/') + "/" + r.url.trimStart('/')
        val b = Request.Builder()
        r.headers.forEach { (k, v) -> b.header(k, v) }
        TokenHelper.getToken(kue.context).takeIf { it.isNotEmpty() }?.let { b.header("token", it) }
        if (method == "GET") {
            val u = full.toHttpUrl().newBuilder()
            r.data.forEach { (k, v) -> u.addQueryParameter(k, v?.toString()) }
            return b.url(u.build()).get().build()
        }
        return b.url(full).post(body(r)).build()
    }

    private fun body(r: HttpRequest): RequestBody {
        val type = r.headers.entries.firstOrNull { it.key.equals("Content-Type", true) }?.value
        if (type != null && type.contains("json")) return gson.toJson(r.data).toRequestBody(type.toMediaType())
        if (r.data.values.any { it is File }) {
            val m = MultipartBody.Builder().setType(MultipartBody.FORM)
            r.data.forEach { (k, v) ->
                if (v is File) m.addFormDataPart(k, v.name, v.asRequestBody("application/octet-stream".toMediaType()))
                else if (v != null) m.addFormDataPart(k, v.toString())
            }
            return m.build()
        }
        val f = FormBody.Builder()
        r.data.forEach { (k, v) -> if (v != null) f.add(k, v.toString()) }
        return f.build()
    }

    companion object {
        internal val client = OkHttpClient()
    }
}

fun getHttp(kue: Kue): Http = Http(kue)

@JvmName("getHttpOf")
fun Kue.getHttp(): Http = getHttp(this)

private fun dataOf(body: String?): JsonElement? = try {
    JsonParser.parseString(body ?: "").takeIf { it.isJsonObject }?.asJsonObject?.get("data")
} catch (e: Exception) {
    null
}

/** The "code" of a response envelope, or null when the body carries none. */
fun getErrorCode(body: String?): Int? = try {
    JsonParser.parseString(body ?: "").asJsonObject.get("code")?.takeIf { !it.isJsonNull }?.asInt
} catch (e: Exception) {
    null
}

/** The envelope's "data" read as [clazz]; null when absent. */
fun <T> get(body: String?, clazz: Class<T>): T? = dataOf(body)?.takeIf { !it.isJsonNull }?.let { gson.fromJson(it, clazz) }

fun <T> HttpResponse.get(clazz: Class<T>): T? = get(body, clazz)

/** The envelope's "data" read as a list of [clazz]; empty when it is not a list. */
fun <T> getArray(body: String?, clazz: Class<T>): List<T> {
    val d = dataOf(body)?.takeIf { it.isJsonArray } ?: return emptyList()
    return gson.fromJson(d, TypeToken.getParameterized(List::class.java, clazz).type)
}

fun <T> HttpResponse.getArray(clazz: Class<T>): List<T> = getArray(body, clazz)
