package com.sellerex.id.api

import com.sellerex.id.model.IdAccountA
import org.json.JSONObject

/**
 * Function value that constructs IdAccountA directly from the response object.
 */
object ModelFactoryA : (JSONObject) -> IdAccountA by ::IdAccountA
