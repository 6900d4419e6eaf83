package com.sellerex.id.util

import com.sellerex.id.api.ApiError
import java.io.IOException

/**
 * An error as the ui shows it: localization keys for the title and the message, and an optional
 * substitution pair for the message.
 */
class NormalizedError(
        val titleKey: String,
        val messageKey: String,
        val detail: Pair<String, String>? = null
) {
    companion object {
        /**
         * Server error codes keep their code, which is also the detail; a failed connection is
         * "network"; anything else is "generic" with the exception's message as detail.
         */
        fun fromException(e: Exception): NormalizedError = when (e) {
            is ApiError -> NormalizedError(titleKey(e.code), messageKey(e.code), "detail" to e.code)
            is IOException -> fromErrorString("network")
            else -> NormalizedError(
                    titleKey("generic"),
                    messageKey("generic"),
                    "detail" to (e.message ?: e.javaClass.simpleName)
            )
        }

        /**
         * E.g. "invalid_pin" gives "error_invalid_pin_heading" and "error_invalid_pin_description".
         */
        fun fromErrorString(error: String): NormalizedError =
                NormalizedError(titleKey(error), messageKey(error))

        private fun titleKey(code: String) = "error_${code}_heading"
        private fun messageKey(code: String) = "error_${code}_description"
    }
}
