package com.sellerex.id.api

import com.sellerex.id.SupercellId
import com.sellerex.id.util.onError
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Base of the api clients: a base URL and a default access token. Every request is a form POST
 * answered by a JSON envelope, {"ok": true, "data": {...}, "warnings": [...]} or
 * {"ok": false, "error": "code"}.
 */
open class ApiRequests(
        endpoint: String,
        token: String?
) {
    @Volatile
    private var endpoint: String = endpoint
    @Volatile
    private var token: String? = token

    /**
     * Later requests go to the new base URL with the new default token.
     */
    fun update(endpoint: String, token: String?) {
        this.endpoint = endpoint
        this.token = token
    }

    /**
     * Posts params form-encoded to the base URL plus url. accessToken replaces the default token
     * when given; an empty token sends no Authorization header. The Deferred holds the response
     * body, whatever its status; the envelope is checked by the handle* functions.
     */
    open fun request(
            url: String,
            params: Map<String, String>? = null,
            accessToken: String? = null
    ): Deferred<JSONObject> {
        val address = endpoint + url
        val bearer = accessToken ?: token
        val body = params.orEmpty().entries.joinToString("&", transform = QueryParamEncoder)
        val config = SupercellId.sharedServices.config
        val userAgent = "sellerex-id/" + SupercellId.getVersionString() + config.versionSuffix
        val language = formatLocale(config.locale)

        return GlobalScope.async(Dispatchers.IO) {
            val connection = URL(address).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.connectTimeout = TIMEOUT_MILLIS
                connection.readTimeout = TIMEOUT_MILLIS
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                connection.setRequestProperty("Accept", "application/json")
                connection.setRequestProperty("User-Agent", userAgent)
                connection.setRequestProperty("Accept-Language", language)
                if (!bearer.isNullOrEmpty()) {
                    connection.setRequestProperty("Authorization", "Bearer $bearer")
                }
                connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }

                val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
                val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }
                        ?: throw ApiError("generic")
                try {
                    JSONObject(text)
                } catch (e: JSONException) {
                    throw ApiError("generic")
                }
            } finally {
                connection.disconnect()
            }
        }.onError(ApiFailureHandler(this))
    }

    /**
     * Returns the body when it reports success; otherwise throws ApiError with the body's code.
     */
    fun handleResponse(json: JSONObject): JSONObject {
        if (!json.optBoolean("ok", false)) {
            val code = json.optString("error", "")
            throw ApiError(if (code.isEmpty()) "generic" else code)
        }
        return json
    }

    /**
     * The data object of a successful body; a body without data gives an empty object.
     */
    fun handleResponseData(json: JSONObject): JSONObject {
        return handleResponse(json).optJSONObject("data") ?: JSONObject()
    }

    /**
     * Only checks the body; throws when it reports an error.
     */
    fun handleResponseDataCheck(json: JSONObject) {
        handleResponseData(json)
    }

    fun handleResponseDataWithWarnings(json: JSONObject): Pair<JSONObject, List<JSONObject>> {
        val data = handleResponseData(json)
        val warnings = json.optJSONArray("warnings") ?: JSONArray()
        return Pair(data, (0 until warnings.length()).mapNotNull { warnings.optJSONObject(it) })
    }

    fun logTag(): String = javaClass.simpleName

    companion object {
        private const val TIMEOUT_MILLIS = 30_000

        fun post(api: ApiRequests, path: String, params: Map<String, String>): Deferred<JSONObject> {
            return api.request(path, params)
        }
    }
}
