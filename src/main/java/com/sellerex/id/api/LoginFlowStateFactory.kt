package com.sellerex.id.api

import com.sellerex.id.model.LoginFlowState
import org.json.JSONObject

/**
 * Function value that constructs LoginFlowState directly from the response data.
 */
object LoginFlowStateFactory : (JSONObject) -> LoginFlowState by ::LoginFlowState
