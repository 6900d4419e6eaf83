package com.sellerex.id.api

import com.sellerex.id.model.IdInfo
import org.json.JSONObject

/**
 * Function value that constructs IdInfo directly from the response object.
 */
object IdInfoFactory : (JSONObject) -> IdInfo by ::IdInfo
