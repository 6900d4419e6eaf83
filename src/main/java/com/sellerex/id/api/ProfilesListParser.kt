/*
 * Reads the "profiles" array and hands it, with the known accounts, to IdWithAccounts parsing.
 */
package com.sellerex.id.api

import com.sellerex.id.IdAccount
import com.sellerex.id.model.IdWithAccounts
import org.json.JSONObject

internal class ProfilesListParser(private val profiles: List<IdAccount>) :
    (JSONObject) -> List<IdWithAccounts> {
    override fun invoke(data: JSONObject): List<IdWithAccounts> {
        return IdWithAccounts.ProfilesParser.parse(profiles, data.getJSONArray("profiles"))
    }
}
