package com.sellerex.id.api

import org.json.JSONObject

/**
 * Forwards each object to receiver.handleResponse and returns its result.
 */
internal class HandleResponseFnThird(private val receiver: ApiRequests) :
    (JSONObject) -> JSONObject by (receiver::handleResponse)
