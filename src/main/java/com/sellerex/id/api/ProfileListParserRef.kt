/*
 * Adapts a ProfileListParser into a function from a JSON array to a list of ListedProfile, for
 * chaining with map.
 */
package com.sellerex.id.api

import com.sellerex.id.model.ListedProfile
import org.json.JSONArray

class ProfileListParserRef(
        private val parser: ListedProfile.ProfileListParser
) : (JSONArray) -> List<ListedProfile> {
    override fun invoke(profiles: JSONArray): List<ListedProfile> {
        return parser.parse(profiles)
    }
}
