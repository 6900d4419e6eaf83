package com.sellerex.id.api

import org.json.JSONObject

/**
 * Public form of the same adapter, so it can be used outside this module.
 */
class HandleResponseDataFnPublic(private val receiver: ApiRequests) :
    (JSONObject) -> JSONObject by (receiver::handleResponseData)
