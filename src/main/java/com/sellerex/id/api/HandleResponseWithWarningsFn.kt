/*
 * Delegates each call to the receiver's handleResponseDataWithWarnings, yielding an object paired
 * with a list.
 */
package com.sellerex.id.api

import org.json.JSONObject

class HandleResponseWithWarningsFn(private val receiver: ApiRequests) :
    (JSONObject) -> Pair<JSONObject, List<JSONObject>> by receiver::handleResponseDataWithWarnings
