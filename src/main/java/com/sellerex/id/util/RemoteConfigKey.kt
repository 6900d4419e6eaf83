/*
 * Lists the remote configuration keys and flattens a raw configuration object into a RemoteConfig.
 * Nested objects are entered only under the platform, portraits, current-region and current-game
 * keys. A deeper value overrides a shallower value with the same key.
 */
package com.sellerex.id.util

import com.sellerex.id.SupercellId
import org.json.JSONException
import org.json.JSONObject

enum class RemoteConfigKey(val key: String) {
    MAINTENANCE("maintenance"),
    FRIENDS_CACHE_LIFETIME("friendsCacheTime"),
    FRIENDS_REFRESH_RATE("friendsRefreshRate"),
    REMOTE_CONF_KEY_SSO_ENABLED("ssoLogin"),
    SMS_ENABLED("smsLogin"),
    SMS_REGIONS("smsRegions"),
    NAMES("names"),
    SORT_ORDER("sortOrder"),
    GRADIENTS("gradients"),
    NAME_LENGTH_LIMITS("nameLengthLimits"),
    DISABLE_SOCIAL_FEATURE("disableSocial"),
    DISABLE_YOUNG_PLAYER_MODE("disableYP"),
    MAX_STORED_ACCOUNTS("maxStoredAccounts");

    companion object {
        fun parse(json: JSONObject): RemoteConfig {
            return try {
                RemoteConfig(filterByRegion(json))
            } catch (e: JSONException) {
                // Any JSONException while flattening gives a RemoteConfig built from null rather
                // than a partial result.
                RemoteConfig(null)
            }
        }

        private fun filterByRegion(json: JSONObject): JSONObject {

            // LinkedHashMap keeps keys in first-seen order for the output object.
            val map = LinkedHashMap<String, Pair<Int, Any>>()
            collectValues(
                map,
                json,
                0,
                "region-${SupercellId.currentRegion}"
            )
            val result = JSONObject()
            for ((key, pair) in map) {
                result.put(key, pair.second)
            }
            return result
        }

        private fun collectValues(
            map: MutableMap<String, Pair<Int, Any>>,
            currentConf: JSONObject,
            level: Int,
            targetRegion: String
        ) {
            val keys = currentConf.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = currentConf.get(key)
                // Objects under any other key are skipped entirely, and arrays and primitives are
                // treated as leaves.
                if (value is JSONObject) {
                    if (key.equals("Android", true) || key.equals("portraits", true) || key.equals(
                            targetRegion,
                            true
                        ) || key.equals(SupercellId.sharedServices.config.game, true)
                    ) {
                        collectValues(map, value, level + 1, targetRegion)
                    }
                } else {
                    val previous = map[key]
                    // Only a strictly deeper value wins. With
                    // {"maxStoredAccounts":3,"Android":{"maxStoredAccounts":5}} the result is 5 in
                    // either key order. Two values at the same depth keep the one seen first.
                    if (previous == null || previous.first < level) {
                        map[key] = Pair(level, value)
                    }
                }
            }
        }
    }
}
