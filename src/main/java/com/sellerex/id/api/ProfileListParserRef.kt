package com.sellerex.id.api

import com.sellerex.id.model.ProfileList
import org.json.JSONArray

class ProfileListParserRef(
        private val parser: ProfileList.ProfileListParser
) : (JSONArray) -> List<ProfileList> {
    /**
     * Adapts the profile list parser into a function usable with map.
     */
    override fun invoke(profiles: JSONArray): List<ProfileList> {
        return parser.parse(profiles)
    }
}
