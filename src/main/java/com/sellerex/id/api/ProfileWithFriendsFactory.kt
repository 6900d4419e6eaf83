package com.sellerex.id.api

import com.sellerex.id.IdAccount
import com.sellerex.id.model.IdProfile
import com.sellerex.id.model.ProfileWithFriends
import org.json.JSONObject

object ProfileWithFriendsFactory : (Pair<JSONObject, List<IdAccount>>) -> ProfileWithFriends {
    override fun invoke(profileAndAccounts: Pair<JSONObject, List<IdAccount>>): ProfileWithFriends {
        // The first element becomes an IdProfile; the second list is passed on as is.
        return ProfileWithFriends(IdProfile(profileAndAccounts.first), profileAndAccounts.second)
    }
}
