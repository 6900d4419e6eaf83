/*
 * Reads the profiles array from the reply data and hands it, together with the known accounts, to
 * AccountModel.parse.
 */
package com.sellerex.id.api

import com.sellerex.id.IdAccount
import com.sellerex.id.model.AccountModel
import org.json.JSONObject

internal class AccountProfilesParser(
        private val accounts: List<IdAccount>
) : (JSONObject) -> List<AccountModel> {
    override fun invoke(data: JSONObject): List<AccountModel> {
        val profiles = data.getJSONArray("profiles")
        return AccountModel.parse(accounts, profiles)
    }
}
