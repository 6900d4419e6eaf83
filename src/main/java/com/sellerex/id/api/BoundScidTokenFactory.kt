package com.sellerex.id.api

import com.sellerex.id.model.ScidToken
import org.json.JSONObject

/**
 * Function value that constructs a BoundScidToken directly from the response data.
 */
internal object BoundScidTokenFactory : (JSONObject) -> ScidToken.BoundScidToken by ScidToken::BoundScidToken
