/*
 * Takes the second dot-separated segment of a token, URL-safe Base64 decodes it, and parses it as
 * a UTF-8 JSON object.
 */
package com.sellerex.id.util

import android.util.Base64
import org.json.JSONObject

internal object JwtDecoder {

    @JvmStatic
    fun decodeJwt(jwtToken: String): JSONObject? {

        try {
            val parts = jwtToken.split(".")
            // A token without a dot throws here, and like bad Base64 or non-JSON payloads it ends
            // in null.
            val data = Base64.decode(parts[1], Base64.URL_SAFE)

            return JSONObject(String(data, Charsets.UTF_8))
        } catch (ex: Exception) {
            // Malformed tokens yield null
        }
        return null
    }
}
