/*
 * Wraps a FriendsParser as a plain function from a JSON array to IdFriends, usable as a Deferred
 * map step.
 */
package com.sellerex.id.api

import com.sellerex.id.model.FriendsAndRequests
import com.sellerex.id.model.IdFriends
import org.json.JSONArray

class FriendsParserRef(
        private val parser: FriendsAndRequests.FriendsParser
) : (JSONArray) -> IdFriends {
    override fun invoke(friendsJson: JSONArray): IdFriends {
        return parser.parse(friendsJson)
    }
}
