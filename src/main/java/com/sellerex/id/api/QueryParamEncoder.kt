/*
 * Turns one map entry into a key=value query pair with both sides form-encoded as UTF-8, so "a b"
 * becomes a+b and & becomes %26.
 */
package com.sellerex.id.api

import java.net.URLEncoder

internal object QueryParamEncoder : (Map.Entry<String, String>) -> String {
    override fun invoke(param: Map.Entry<String, String>): String {
        val encodedKey = URLEncoder.encode(param.key, "UTF-8")
        val encodedValue = URLEncoder.encode(param.value, "UTF-8")
        return "$encodedKey=$encodedValue"
    }
}
