package com.sellerex.id.api

import com.sellerex.id.model.ScidToken
import org.json.JSONObject

/**
 * Parses each object into a ScidToken through the companion's parse function.
 */
class ScidTokenParseFn(private val receiver: ScidToken.Companion) :
    (JSONObject) -> ScidToken by (receiver::parse)
