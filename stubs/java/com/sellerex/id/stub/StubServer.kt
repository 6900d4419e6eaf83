/*
 * A plain stand-in for the account, social and asset service the SDK talks to. It is not that
 * service and copies nothing of it: a small HTTP server on 127.0.0.1 that keeps accounts, the PINs
 * it "sends", profiles, friends and friend requests in memory, answers only the endpoints the SDK
 * calls, and builds every answer from what it holds and what it was sent. Tests and the example
 * host start it in-process and point IdConfiguration's apiUrl, socialApiUrl and assetsUrl at
 * [StubServer.baseUrl].
 */
package com.sellerex.id.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections

/**
 * One request as a route sees it. Header names are lower case; token is the Bearer value of the
 * Authorization header, if any.
 */
class StubRequest(
        val method: String,
        val path: String,
        val query: Map<String, String>,
        val form: Map<String, String>,
        val headers: Map<String, String>,
        val token: String?
) {
    /** A form field, falling back to the query string. */
    fun param(name: String): String? = form[name] ?: query[name]
}

class StubResponse(
        val status: Int,
        val contentType: String,
        val body: ByteArray
) {
    companion object {
        fun json(json: JSONObject, status: Int = 200) =
                StubResponse(status, "application/json; charset=utf-8", json.toString().toByteArray(Charsets.UTF_8))

        fun text(text: String, status: Int = 200) =
                StubResponse(status, "text/plain; charset=utf-8", text.toByteArray(Charsets.UTF_8))

        fun bytes(contentType: String, bytes: ByteArray, status: Int = 200) = StubResponse(status, contentType, bytes)

        /** The success envelope: {"ok": true, "data": data}. */
        fun ok(data: JSONObject = JSONObject()) = json(JSONObject().put("ok", true).put("data", data))

        /** The failure envelope: {"ok": false, "error": code}. */
        fun error(code: String, status: Int = 400) = json(JSONObject().put("ok", false).put("error", code), status)
    }
}

class StubServer {
    private var server: HttpServer? = null
    private val routes = Collections.synchronizedMap(LinkedHashMap<String, (StubRequest) -> StubResponse>())
    private val prefixRoutes = Collections.synchronizedMap(LinkedHashMap<String, (StubRequest) -> StubResponse>())
    private val logLines = Collections.synchronizedList(mutableListOf<String>())

    /** What the server holds: accounts, PINs, profiles, friends and requests. */
    val state = StubState(this)

    /**
     * The game whose accounts register and log in by token here (those requests name no game):
     * their game accounts are connected under it.
     */
    @Volatile
    var game = "magic"

    /** The remote configuration that the asset store serves (config.json); empty by default. */
    @Volatile
    var remoteConfig = JSONObject()

    /** Every line the server printed, oldest first. */
    val log: List<String>
        get() = synchronized(logLines) { logLines.toList() }

    val port: Int
        get() = server?.address?.port ?: throw IllegalStateException("StubServer is not started")

    /** e.g. "http://127.0.0.1:40123", without a trailing slash. */
    val baseUrl: String
        get() = "http://127.0.0.1:$port"

    init {
        StubApiRoutes.install(this)
    }

    /** Binds a free port on 127.0.0.1 and starts answering. */
    fun start(): StubServer {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        http.createContext("/") { exchange -> handle(exchange) }
        http.start()
        server = http
        log("listening on $baseUrl")
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Answers path (exact match, any method) with handler; a later route for the same path replaces the earlier one. */
    fun route(path: String, handler: (StubRequest) -> StubResponse) {
        routes[path] = handler
    }

    /** Answers every path that starts with prefix and has no exact route; the longest prefix wins. */
    fun routePrefix(prefix: String, handler: (StubRequest) -> StubResponse) {
        prefixRoutes[prefix] = handler
    }

    /** The last PIN "sent" to this email address or phone number, or null. */
    fun pinFor(emailOrPhone: String): String? = state.pinFor(emailOrPhone)

    /** Seeds an account and returns its scid. */
    fun addAccount(email: String? = null, phone: String? = null, name: String? = null): String =
            state.addAccount(email, phone, name).scid

    /** A fresh scid token for a held account. */
    fun tokenFor(scid: String): String = state.issueToken(scid)

    /** Connects a game account to an id, e.g. ("magic", "game-token-1", "Player", listOf("12")). */
    fun connectSystem(scid: String, game: String, gameAccountToken: String?, nickname: String?, levels: List<String>?) {
        state.connectSystem(scid, game, gameAccountToken, nickname, levels)
    }

    /** Marks a held id as playing right now (seen by friends unless its online status is hidden). */
    fun setOnline(scid: String, online: Boolean) = state.setOnline(scid, online)

    /** Makes two held ids friends. */
    fun makeFriends(scid: String, otherScid: String) = state.makeFriends(scid, otherScid)

    /** Records a friend request from one held id to another. */
    fun addFriendRequest(fromScid: String, toScid: String) = state.addFriendRequest(fromScid, toScid)

    fun log(line: String) {
        logLines += line
        println("[stub] $line")
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val request = read(exchange)
            val handler = routes[request.path]
                    ?: synchronized(prefixRoutes) {
                        prefixRoutes.entries
                                .filter { request.path.startsWith(it.key) }
                                .maxByOrNull { it.key.length }
                                ?.value
                    }
            val response = try {
                handler?.invoke(request) ?: StubResponse.error("not_found", 404)
            } catch (e: Exception) {
                log("${request.path} failed: $e")
                StubResponse.error("generic", 500)
            }
            log("${request.method} ${request.path} ${request.form.keys} -> ${response.status}")
            exchange.responseHeaders.add("Content-Type", response.contentType)
            exchange.sendResponseHeaders(response.status, if (response.body.isEmpty()) -1 else response.body.size.toLong())
            if (response.body.isNotEmpty()) exchange.responseBody.use { it.write(response.body) }
        } finally {
            exchange.close()
        }
    }

    private fun read(exchange: HttpExchange): StubRequest {
        val body = exchange.requestBody.use { it.readBytes() }.toString(Charsets.UTF_8)
        val contentType = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
        val form = if (contentType.startsWith("application/x-www-form-urlencoded")) decode(body) else emptyMap()
        val headers = exchange.requestHeaders.entries.associate { (key, values) -> key.lowercase() to values.joinToString(",") }
        val token = headers["authorization"]
                ?.takeIf { it.startsWith("Bearer ") }
                ?.removePrefix("Bearer ")
                ?.takeIf { it.isNotEmpty() }
        return StubRequest(
                exchange.requestMethod,
                exchange.requestURI.path,
                decode(exchange.requestURI.rawQuery.orEmpty()),
                form,
                headers,
                token
        )
    }

    private fun decode(encoded: String): Map<String, String> = encoded
            .split("&")
            .filter { it.isNotEmpty() }
            .associate { pair ->
                val key = pair.substringBefore("=")
                val value = pair.substringAfter("=", "")
                URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
            }
}
