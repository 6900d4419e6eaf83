/*
 * True when the configured game account token is not empty.
 */
package com.sellerex.id

internal class HasGameAccountToken(private val configuration: IdConfiguration) : Function0<Boolean> {

    override fun invoke(): Boolean {
        return configuration.gameAccountToken.isNotEmpty()
    }
}
