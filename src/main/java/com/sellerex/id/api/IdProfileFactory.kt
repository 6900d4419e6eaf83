/*
 * Builds an IdProfile by handing the whole response object to its constructor.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdProfile
import org.json.JSONObject

internal object IdProfileFactory : (JSONObject) -> IdProfile by ::IdProfile
