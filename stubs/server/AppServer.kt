/*
 * Stand-in for the app's server: a small HTTP server on this machine (loopback) answering every
 * endpoint the app calls (paths in configs.API), from the data file stubs/server/data.json.
 * Answers are envelopes {"code":0,"msg":..,"data":..}. Lists are paged by PAGE_SIZE; a page past
 * the end starts over from the first (the app opens lists at pages 1 to 5). State (coins, tasks,
 * plays, uploads, first step of the day) lives in memory for the server's life.
 * Start: AppServer(port = 0).start() in-process (then API.BASE_URL = server.base), or
 * `java -cp <classpath> server.AppServer [port]` (default 8800).
 */
package server

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import configs.API
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.util.Base64
import java.util.Locale

class AppServer(port: Int = 0, dataFile: File = File(System.getProperty("server.data") ?: "stubs/server/data.json")) {
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val db = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val media = db.getAsJsonArray("media").map { it.asJsonObject }
    private val user = db.getAsJsonObject("user")
    private val tasks = db.getAsJsonArray("tasks").map { it.asJsonObject }
    private val uploads = ArrayList<JsonObject>()
    private val files = HashMap<String, ByteArray>()
    private var step: JsonObject? = null

    /** This server's address, e.g. http://127.0.0.1:8800/ */
    val base: String get() = "http://127.0.0.1:${http.address.port}/"

    fun start(): AppServer = apply {
        http.createContext("/") { ex -> synchronized(this) { serve(ex) } }
        http.start()
    }

    fun stop() = http.stop(0)

    private class Req(val path: List<String>, val params: Map<String, String>, val files: Map<String, ByteArray>, val token: String?)

    private fun serve(ex: HttpExchange) {
        val req = read(ex)
        val p = req.path.joinToString("/")
        val seg = { i: Int -> req.path.getOrNull(i) }
        if (p.startsWith("files/")) return send(ex, files[seg(1)] ?: PNG, "image/png")
        if (p.startsWith("h5/")) return send(ex, "<html><body><h1>${seg(1)}</h1></body></html>".toByteArray(), "text/html; charset=utf-8")
        val data: Any? = when {
            p.startsWith(API.GET_MEDIE_DATA) -> obj("list", page(media.filter {
                it.int("type") == seg(2)?.toIntOrNull() && (seg(3) == "all" || it.int("class_id") == seg(3)?.toIntOrNull())
            }, seg(4)?.toIntOrNull() ?: 1).map(::item))
            p.startsWith(API.GET_DETAIL_DATA) -> obj("list", after(media.filter { it.int("class_id") == seg(2)?.toIntOrNull() }, seg(3)?.toLongOrNull()).map(::item))
            p.startsWith(API.GET_TAB) -> obj("list", (db.getAsJsonObject("categories").getAsJsonArray(seg(2) ?: "") ?: JsonArray())
                .map { c -> c.asJsonObject.deepCopy().also { it.addProperty("preface", abs(it.str("preface"))) } })
            p.startsWith(API.REQUEST_MP3_PLAY) -> media.firstOrNull { it.str("id") == seg(2) }?.let { m ->
                m.addProperty("hit", m.int("hit") + 1); obj("hit", m.int("hit"))
            } ?: return error(ex, 1, "no such media")
            p == API.GET_RECOMMEND_WALLPAPER -> media.filter { it.int("type") == 2 }.mapIndexed { i, m ->
                JsonObject().apply { add("id", m["id"]); addProperty("sort", i); add("hit", m["hit"]); addProperty("pic", pic(m)); addProperty("preface", pic(m)) }
            }
            p == API.MY_UPLOADS -> obj("data", page(uploads.filter { it.int("type") == req.params["type"]?.toIntOrNull() }, req.params["pageSize"]?.toIntOrNull() ?: 1).map(::item))
            p == API.UPLOAD_IMG -> {
                val bytes = req.files.values.firstOrNull() ?: return error(ex, 1, "no file")
                val name = "u${uploads.size + 1}.png"
                files[name] = bytes
                uploads += JsonObject().apply {
                    addProperty("id", 90000 + uploads.size + 1); addProperty("type", req.params["type"]?.toIntOrNull() ?: 2)
                    addProperty("class_id", 0); addProperty("name", req.params["name"] ?: name); addProperty("hit", 0); addProperty("pic", "files/$name")
                }
                mapOf("img" to "files/$name", "url" to base + "files/$name")
            }
            p == API.GET_CHARGE_COIN -> obj("coin", db["chargeCoin"].asInt.also { addCoin(it) })
            p == API.GET_TASKS -> tasks
            p == API.FINISH_TASK -> {
                val t = tasks.firstOrNull { it.str("id") == req.params["id"] } ?: return error(ex, 1, "no such task")
                val coin = if (t.int("receive_coin_status") == 0) t.int("coin") else 0
                t.addProperty("receive_coin_status", 1)
                addCoin(coin)
                obj("coin", coin)
            }
            p == API.STRATEGY_DIALOGS -> db["strategyDialogs"].asJsonArray.map { d -> d.asJsonObject.deepCopy().also { it.addProperty("dialog_img", abs(it.str("dialog_img"))) } }
            p == API.USER_INFO -> user.deepCopy().also { it.remove("token"); it.addProperty("head_img", abs(it.str("head_img"))) }
            p == API.COIN_INFO -> coinInfo()
            p == "user/login" -> mapOf("token" to user.str("token")).also { user.addProperty("is_tourist", 0) }
            p == API.CHECK_LOGIN -> mapOf("login" to (req.token != null && req.token == user.str("token")))
            p == API.INIT_STEP -> {
                if (step?.str("date") != LocalDate.now().toString()) step = JsonObject().apply {
                    addProperty("date", LocalDate.now().toString()); addProperty("step", req.params["step"]?.toIntOrNull() ?: 0)
                }
                step
            }
            p == API.BRIDGE_CONFIG -> db["bridgeConfig"]
            p == API.NAV_TABS -> db["navTabs"].asJsonArray.map { t -> t.asJsonObject.deepCopy().also { it.addProperty("icon", abs(it.str("icon"))) } }
            else -> return send(ex, gson.toJson(mapOf("code" to 404, "msg" to "not found")).toByteArray(), JSON, 404)
        }
        send(ex, gson.toJson(mapOf("code" to 0, "msg" to "success", "data" to data)).toByteArray(), JSON)
    }

    private fun error(ex: HttpExchange, code: Int, msg: String) = send(ex, gson.toJson(mapOf("code" to code, "msg" to msg)).toByteArray(), JSON)

    private fun send(ex: HttpExchange, body: ByteArray, type: String, status: Int = 200) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    private fun addCoin(n: Int) = user.addProperty("coin", user.int("coin") + n)

    private fun coinInfo() = mapOf("coin" to user.int("coin"), "money" to String.format(Locale.ROOT, "%.2f", user.int("coin") / 10000.0))

    /** Page [n] (from 1) of [all]; past the end it starts over. */
    private fun <T> page(all: List<T>, n: Int): List<T> {
        if (all.isEmpty()) return all
        val size = db["pageSize"].asInt
        val pages = (all.size + size - 1) / size
        val from = ((n - 1).mod(pages)) * size
        return all.subList(from, minOf(from + size, all.size))
    }

    /** Up to a page of the items following [id] in [all], going round to the start. */
    private fun after(all: List<JsonObject>, id: Long?): List<JsonObject> {
        val i = all.indexOfFirst { it.str("id") == id.toString() }
        return (1..minOf(db["pageSize"].asInt, all.size - 1)).map { all[(i + it).mod(all.size)] }
    }

    private fun abs(path: String?) = if (path.isNullOrEmpty() || path.startsWith("http")) path ?: "" else base + path

    private fun pic(m: JsonObject) = abs(m.str("pic") ?: "files/p${m.str("id")}.png")

    /** A media item in the shape the app reads (MediaEntityItem). */
    private fun item(m: JsonObject) = JsonObject().apply {
        val id = m.str("id")
        val type = m.int("type")
        val hit = m.int("hit")
        addProperty("id", id?.toLong()); addProperty("class_id", m.int("class_id")); add("name", m["name"])
        addProperty("nickname", m.str("nickname") ?: user.str("user_name"))
        addProperty("taglist", m.str("taglist") ?: "")
        addProperty("pic", pic(m)); addProperty("preface", pic(m))
        if (type != 2) addProperty("url", base + "files/m$id." + (if (type == 3) "mp3" else "mp4"))
        addProperty("duration", m.str("duration") ?: "")
        addProperty("hit", hit); addProperty("hitStr", if (hit >= 10000) String.format(Locale.ROOT, "%.1f万", hit / 10000.0) else "$hit")
        addProperty("share_url", base + "h5/share?id=$id")
        addProperty("is_collect", m.int("is_collect"))
    }

    private fun read(ex: HttpExchange): Req {
        val params = HashMap<String, String>()
        val parts = HashMap<String, ByteArray>()
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        val body = ex.requestBody.readBytes()
        form(ex.requestURI.rawQuery, params)
        when {
            type.contains("json") -> JsonParser.parseString(String(body)).takeIf { it.isJsonObject }?.asJsonObject
                ?.entrySet()?.forEach { (k, v) -> params[k] = if (v.isJsonPrimitive) v.asString else v.toString() }
            type.contains("multipart") -> {
                val s = String(body, Charsets.ISO_8859_1)
                s.split("--" + type.substringAfter("boundary=")).forEach { part ->
                    val head = part.substringBefore("\r\n\r\n", "")
                    val name = Regex(" name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@forEach
                    val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
                    if (head.contains("filename=")) parts[name] = content else params[name] = String(content, Charsets.UTF_8)
                }
            }
            else -> form(String(body), params)
        }
        return Req(ex.requestURI.path.trim('/').split("/"), params, parts, ex.requestHeaders.getFirst("token"))
    }

    private fun form(s: String?, into: MutableMap<String, String>) = s?.split("&")?.filter { it.contains("=") }?.forEach {
        into[URLDecoder.decode(it.substringBefore("="), "UTF-8")] = URLDecoder.decode(it.substringAfter("="), "UTF-8")
    }

    private fun JsonObject.str(k: String): String? = get(k)?.takeIf { !it.isJsonNull }?.asString
    private fun JsonObject.int(k: String): Int = get(k)?.takeIf { !it.isJsonNull }?.asInt ?: 0
    private fun obj(k: String, v: Any?) = mapOf(k to v)

    companion object {
        private val gson = GsonBuilder().disableHtmlEscaping().create()
        private const val JSON = "application/json; charset=utf-8"
        /** A one-pixel grey PNG, the picture of every item that has no uploaded file. */
        private val PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGOYCQAAmwCarS5ItAAAAABJRU5ErkJggg==")

        @JvmStatic
        fun main(args: Array<String>) {
            val s = AppServer(args.getOrNull(0)?.toInt() ?: 8800).start()
            println("server stand-in at ${s.base}")
        }
    }
}
