// Stand-in for the app's REST backend and for YouTube's watch pages, which can't be reached here:
// a small HTTP server on 127.0.0.1 that keeps its state in memory, seeded from backend-data.json
// beside it, and answers the calls of GeneralApi, UserApi, VideoApi and YoutubeRemoteSource.
// Calls made with AuthHeaders are answered 401 unless the token ("userId|uid") names a known user.
// Start it with BackendStub.start() and point the app at `url` with -Dfennelin.api.url.
package com.fennelin.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

class BackendStub private constructor(private val server: HttpServer, data: JsonObject) {

    class User(val id: Long, val uid: String, var name: String, var email: String, var photoUrl: String, val credits: Int) {
        var deviceToken = ""
        var lastAccess = 0L
        val interests = mutableSetOf<Int>()
    }

    class Video(val id: Long, val userId: Long, var categoryId: Int, val languageId: Int, val title: String, val externalId: String) {
        var description = ""
        var imageUrl = ""
        var statusId = 1
        var numViews = 0
    }

    class Like(val userId: Long, val videoId: Long, val time: Long)

    class Category(val id: Int, val languageId: Int, val name: String)

    class Faq(val id: Int, val languageId: Int, val question: String, val answer: String)

    class WatchPage(val id: String, val title: String, val description: String, val image: String)

    val url = "http://127.0.0.1:${server.address.port}/"

    var latestVersion = data["app_info"].asJsonObject["latest_version"].asInt
    var underMaintenance = data["app_info"].asJsonObject["under_maintenance"].asBoolean

    val categories = data.list("categories") { Category(int("id"), int("language"), string("name")) }
    val faq = data.list("faq") { Faq(int("id"), int("language"), string("question"), string("answer")) }
    val users = data.list("users") {
        User(long("id"), string("uid"), string("name"), string("email"), string("photo_url"), int("credits")).also { user ->
            this["interests"].asJsonArray.forEach { user.interests.add(it.asInt) }
        }
    }
    val videos = data.list("videos") {
        Video(long("id"), long("user"), int("category"), int("language"), string("title"), string("external_id")).apply {
            statusId = int("status")
            numViews = int("views")
        }
    }
    val likes = data.list("likes") { Like(long("user"), long("video"), System.currentTimeMillis() - long("hours_ago") * HOUR) }
    val skips = mutableListOf<Pair<Long, Long>>()
    val watchPages = data.list("watch_pages") { WatchPage(string("id"), string("title"), string("description"), string("image")) }

    /** Paths of the calls answered so far. */
    val requests = mutableListOf<String>()

    /** Calls whose path starts with one of these are answered 500, as a failing server would. */
    val failingPaths = mutableSetOf<String>()

    fun stop() = server.stop(0)

    private class Answer(val code: Int, val body: String = "", val type: String = "application/json")

    private class Unauthorized : Exception()

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val answer = try {
            route(exchange)
        } catch (e: Unauthorized) {
            Answer(401)
        } catch (e: Exception) {
            Answer(400, e.toString(), "text/plain")
        }
        val bytes = answer.body.toByteArray()
        exchange.responseHeaders.add("Content-Type", answer.type)
        exchange.sendResponseHeaders(answer.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }

    private fun route(exchange: HttpExchange): Answer {
        val method = exchange.requestMethod
        val path = exchange.requestURI.path.trim('/').split('/')
        val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { it.contains('=') }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val body = exchange.requestBody.bufferedReader().readText()
        fun auth(): User {
            val token = exchange.requestHeaders.getFirst("Authorization") ?: ""
            return users.find { "${it.id}|${it.uid}" == token } ?: throw Unauthorized()
        }
        fun json(element: Any) = Answer(200, Gson().toJson(element))
        requests += exchange.requestURI.path
        if (failingPaths.any { exchange.requestURI.path.startsWith(it) }) return Answer(500)

        return when {
            path == listOf("app-info") -> json(JsonObject().apply {
                addProperty("latest_version", latestVersion)
                addProperty("under_maintenance", underMaintenance)
            })
            path == listOf("category") -> {
                auth()
                json(categories.filter { it.languageId == query.int("language_id") }.map {
                    mapOf("id_category" to it.id, "name" to it.name)
                })
            }
            path == listOf("faq") -> json(faq.filter { it.languageId == query.int("language_id") }.map {
                mapOf("id_faq" to it.id, "question" to it.question, "answer" to it.answer)
            })
            path == listOf("login") && method == "POST" -> {
                val request = JsonParser().parse(body).asJsonObject
                val user = users.find { it.uid == request.string("uid") }
                    ?: User((users.maxOfOrNull { it.id } ?: 0) + 1, request.string("uid"), request.string("name"),
                        request.string("email"), request.string("photo_url"), 0).also { users.add(it) }
                json(userJson(user))
            }
            path[0] == "user" && path.size == 3 -> {
                val user = auth()
                if (user.id != path[1].toLong()) throw Unauthorized()
                when (path[2] to method) {
                    "device-token" to "POST" -> {
                        user.deviceToken = JsonParser().parse(body).asJsonObject.string("device_token")
                        Answer(200)
                    }
                    "last-access" to "PUT" -> {
                        user.lastAccess = System.currentTimeMillis()
                        json(userJson(user))
                    }
                    "interests" to "GET" -> json(user.interests)
                    "interests" to "POST" -> {
                        user.interests.clear()
                        JsonParser().parse(body).asJsonArray.forEach { user.interests.add(it.asInt) }
                        Answer(200)
                    }
                    else -> Answer(404)
                }
            }
            path == listOf("videos") && method == "POST" -> {
                val user = auth()
                val request = JsonParser().parse(body).asJsonObject
                if (videos.any { it.externalId == request.string("external_id") && it.statusId != DELETED }) {
                    Answer(409)
                } else {
                    videos.add(Video((videos.maxOfOrNull { it.id } ?: 0) + 1, user.id, request.int("category_id"),
                        request.int("language_id"), request.string("title"), request.string("external_id")).apply {
                        description = request.string("description")
                        imageUrl = request.string("image_url")
                    })
                    Answer(201)
                }
            }
            path[0] == "videos" && path.size == 2 && method == "POST" -> {
                val user = auth()
                val video = videos.find { it.id == path[1].toLong() && it.userId == user.id } ?: return Answer(404)
                val request = JsonParser().parse(body).asJsonObject
                video.categoryId = request.int("category_id")
                video.statusId = request.int("status_id")
                Answer(200)
            }
            path[0] == "videos" && path.size == 3 && path[2] in listOf("skip", "like") -> {
                val user = auth()
                val video = videos.find { it.id == path[1].toLong() } ?: return Answer(404)
                if (path[2] == "skip") skips.add(user.id to video.id)
                else if (likes.none { it.userId == user.id && it.videoId == video.id }) {
                    likes.add(Like(user.id, video.id, System.currentTimeMillis()))
                }
                Answer(200)
            }
            path.take(2) == listOf("videos", "user") -> {
                val user = auth()
                json(live().filter { it.userId == path[2].toLong() && it.userId == user.id && it.languageId == query.int("language_id") }
                    .map { videoJson(it) })
            }
            path.take(3) == listOf("videos", "discover", "many") -> {
                val user = auth()
                val seen = likes.filter { it.userId == user.id }.map { it.videoId } + skips.filter { it.first == user.id }.map { it.second }
                json(live().filter {
                    it.userId != user.id && it.languageId == path[4].toInt() && it.id !in seen &&
                        (user.interests.isEmpty() || it.categoryId in user.interests)
                }.map { videoJson(it) })
            }
            path == listOf("videos-liked") -> {
                val since = System.currentTimeMillis() - Math.abs(query.int("last_hours")) * HOUR
                val categoryId = query.int("category_id")
                json(live().filter { it.languageId == query.int("language_id") && (categoryId == 0 || it.categoryId == categoryId) }
                    .map { video -> video to likes.count { it.videoId == video.id && it.time >= since } }
                    .filter { it.second > 0 }
                    .sortedByDescending { it.second }
                    .map { (video, recentLikes) -> videoJson(video).apply { addProperty("num_likes", recentLikes) } })
            }
            path == listOf("videos", "last-likers") -> {
                val videoId = query.long("video_id")
                val liked = if (videoId == 0L) videos.filter { it.userId == query.long("user_id") }.map { it.id } else listOf(videoId)
                val likers = likes.filter { it.videoId in liked }.sortedByDescending { it.time }.map { it.userId }.distinct().take(LAST_LIKERS)
                json(live().filter { it.userId in likers }.map { videoJson(it) })
            }
            path == listOf("watch") -> {
                val page = watchPages.find { it.id == query["v"] } ?: return Answer(404, "", "text/html")
                // The page holds only these four tags and an empty body, far less than a real
                // YouTube watch page.
                Answer(200, """<html><head><meta property="og:title" content="${page.title}">
                    |<meta name="description" content="${page.description}">
                    |<meta itemprop="videoId" content="${page.id}">
                    |<link rel="image_src" href="${page.image}"></head><body></body></html>""".trimMargin(), "text/html")
            }
            else -> Answer(404)
        }
    }

    private fun live() = videos.filter { it.statusId != DELETED }

    private fun userJson(user: User) = mapOf(
        "id_user" to user.id, "uid" to user.uid, "name" to user.name, "email" to user.email,
        "photo_url" to user.photoUrl, "credits" to user.credits, "active" to true
    )

    private fun videoJson(video: Video) = JsonObject().apply {
        addProperty("id_video", video.id)
        addProperty("id_category", video.categoryId)
        addProperty("category_name", categories.find { it.id == video.categoryId }?.name ?: "")
        addProperty("title", video.title)
        addProperty("thumbnail_url", video.imageUrl)
        addProperty("id_external", video.externalId)
        addProperty("id_language", video.languageId)
        addProperty("id_status", video.statusId)
        addProperty("num_likes", likes.count { it.videoId == video.id })
        addProperty("num_views", video.numViews)
    }

    companion object {
        private const val HOUR = 3_600_000L
        private const val DELETED = 2
        private const val LAST_LIKERS = 10

        /** Starts a server seeded from backend-data.json on a free local port. */
        fun start(): BackendStub {
            val data = JsonParser().parse(File("stubs/backend/backend-data.json").readText()).asJsonObject
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            val stub = BackendStub(server, data)
            server.createContext("/") { stub.handle(it) }
            server.start()
            return stub
        }

        private fun <T> JsonObject.list(key: String, read: JsonObject.() -> T) =
            this[key].asJsonArray.map { (it as JsonObject).read() }.toMutableList()

        private fun JsonObject.string(key: String): String = get(key)?.takeUnless { it.isJsonNull }?.asString ?: ""
        private fun JsonObject.int(key: String): Int = get(key)?.takeUnless { it.isJsonNull }?.asInt ?: 0
        private fun JsonObject.long(key: String): Long = get(key)?.takeUnless { it.isJsonNull }?.asLong ?: 0
        private fun Map<String, String>.int(key: String) = get(key)?.toInt() ?: 0
        private fun Map<String, String>.long(key: String) = get(key)?.toLong() ?: 0
    }
}
