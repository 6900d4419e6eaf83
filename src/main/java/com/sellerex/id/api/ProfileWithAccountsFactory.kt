/*
 * Combines a profile object and an account list into ProfileWithAccounts.
 */
package com.sellerex.id.api

import com.sellerex.id.IdAccount
import com.sellerex.id.model.IdProfile
import com.sellerex.id.model.ProfileWithAccounts
import org.json.JSONObject

object ProfileWithAccountsFactory : (Pair<JSONObject, List<IdAccount>>) -> ProfileWithAccounts {
    override fun invoke(profileAndAccounts: Pair<JSONObject, List<IdAccount>>): ProfileWithAccounts {
        // The first element becomes an IdProfile, while the account list passes through unchanged.
        return ProfileWithAccounts(IdProfile(profileAndAccounts.first), profileAndAccounts.second)
    }
}
