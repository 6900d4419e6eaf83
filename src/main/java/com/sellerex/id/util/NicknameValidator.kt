package com.sellerex.id.util

import com.sellerex.id.SupercellId
import com.sellerex.id.api.ApiError

/**
 * Checks a nickname locally before the server is asked.
 */
internal object NicknameValidator {

    /**
     * The longest nickname the remote configuration allows; null when it sets no limit.
     */
    fun maxNicknameLength(): Int? =
        SupercellId.remoteConfiguration.getLong(RemoteConfigKey.NAME_LENGTH_LIMITS)?.toInt()?.takeIf { it > 0 }

    /**
     * Null when the nickname may be sent; an empty or too long nickname is refused.
     */
    fun getValidationError(nickname: String): Throwable? {
        val maxLength = maxNicknameLength()
        return if (nickname.isBlank() || (maxLength != null && nickname.length > maxLength)) ApiError("name_invalid") else null
    }
}
