package com.sellerex.id.model

import com.sellerex.id.IdAccount
import org.json.JSONArray

/**
 * One id with the stored accounts that belong to it and every game account connected to it.
 */
data class IdWithAccounts(
        val id: String,
        val name: String?,
        val avatarUrl: String?,
        val accounts: List<IdAccount>,
        val connectedSystems: List<IdConnectedSystem>
) {
    object ProfilesParser {
        /**
         * Profiles for which no account is stored are skipped, so accounts is never empty.
         */
        fun parse(accounts: List<IdAccount>, profiles: JSONArray): List<IdWithAccounts> {
            return profiles.objects().mapNotNull { profile ->
                val scid = profile.optStringOrNull("scid") ?: return@mapNotNull null
                val owned = accounts.filter { it.supercellId == scid }
                if (owned.isEmpty()) return@mapNotNull null
                IdWithAccounts(
                        id = scid,
                        name = profile.optStringOrNull("name"),
                        avatarUrl = profile.optStringOrNull("avatarImage"),
                        accounts = owned,
                        connectedSystems = IdConnectedSystem.listFrom(profile.optJSONArray("connectedSystems"))
                )
            }
        }
    }
}
