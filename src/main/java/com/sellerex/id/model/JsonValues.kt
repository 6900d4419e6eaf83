package com.sellerex.id.model

import org.json.JSONArray
import org.json.JSONObject

/**
 * The string under key, or null when the key is missing, null or empty.
 */
internal fun JSONObject.optStringOrNull(key: String): String? {
    val value = opt(key)
    return if (value is String && value.isNotEmpty()) value else null
}

internal fun JSONArray?.objects(): List<JSONObject> {
    if (this == null) return emptyList()
    return (0 until length()).mapNotNull { optJSONObject(it) }
}

internal fun JSONArray?.strings(): List<String> {
    if (this == null) return emptyList()
    return (0 until length()).mapNotNull { opt(it) as? String }
}
