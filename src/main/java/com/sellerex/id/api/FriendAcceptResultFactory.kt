/*
 * Builds a FriendAcceptResult by passing the whole response object to its constructor.
 */
package com.sellerex.id.api

import com.sellerex.id.model.FriendAcceptResult
import org.json.JSONObject

object FriendAcceptResultFactory : (JSONObject) -> FriendAcceptResult by ::FriendAcceptResult
