package com.sellerex.id.api

import org.json.JSONObject

/**
 * Module-internal adapter forwarding every object to receiver.handleResponse.
 */
internal class HandleResponseFnCopy(private val receiver: ApiRequests) :
    (JSONObject) -> JSONObject by (receiver::handleResponse)
