package com.sellerex.id.ui

/**
 * True when the game gave an account token.
 */
internal object TokenResultMapper : (String?) -> Boolean {
    override fun invoke(token: String?): Boolean = !token.isNullOrEmpty()
}
