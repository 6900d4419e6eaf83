package com.sellerex.id.model

import com.sellerex.id.IdAccount
import com.sellerex.id.SupercellId
import org.json.JSONArray

/**
 * A stored account with what its profile shows: name, avatar and the game account connected in
 * this game. All three are null when the profile could not be loaded.
 */
data class AccountModel(
        val account: IdAccount,
        val name: String?,
        val avatar: String?,
        val connectedSystem: IdConnectedSystem?
) {
    companion object {
        /**
         * Pairs each account with the profile of the same scid, keeping the order of accounts.
         */
        fun parse(accounts: List<IdAccount>, profiles: JSONArray): List<AccountModel> {
            val game = SupercellId.sharedServices.config.game
            val byScid = profiles.objects().associateBy { it.optString("scid") }
            return accounts.map { account ->
                val profile = byScid[account.supercellId]
                if (profile == null) {
                    AccountModel(account, null, null, null)
                } else {
                    AccountModel(
                            account,
                            profile.optStringOrNull("name"),
                            profile.optStringOrNull("avatarImage"),
                            IdConnectedSystem.listFrom(profile.optJSONArray("connectedSystems")).firstOrNull { it.game == game }
                    )
                }
            }
        }
    }
}
