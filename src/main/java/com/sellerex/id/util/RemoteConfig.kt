package com.sellerex.id.util

import org.json.JSONArray
import org.json.JSONObject

/**
 * Remote configuration flattened by [RemoteConfigKey.parse]. A null object reads as empty: every
 * flag is off and every number or list is missing.
 */
class RemoteConfig(private val json: JSONObject?) {

    /**
     * A missing or non-boolean value is false.
     */
    fun getBoolean(key: RemoteConfigKey): Boolean = json?.optBoolean(key.key, false) ?: false

    operator fun get(key: RemoteConfigKey): Boolean = getBoolean(key)

    fun isEnabled(key: RemoteConfigKey): Boolean = getBoolean(key)

    /**
     * A missing or non-numeric value is null.
     */
    fun getLong(key: RemoteConfigKey): Long? = when (val value = json?.opt(key.key)) {
        is Number -> value.toLong()
        is String -> value.toLongOrNull()
        else -> null
    }

    fun getNumber(key: RemoteConfigKey): Long? = getLong(key)

    /**
     * Non-string entries are skipped; a missing or non-array value is null.
     */
    fun getStringList(key: RemoteConfigKey): List<String>? {
        val array = json?.opt(key.key) as? JSONArray ?: return null
        return (0 until array.length()).mapNotNull { array.opt(it) as? String }
    }

    /**
     * The JSON text, as persisted and read back by SupercellId.
     */
    override fun toString(): String = json?.toString() ?: JSONObject().toString()
}
