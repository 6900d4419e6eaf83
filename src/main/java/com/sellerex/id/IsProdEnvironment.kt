/*
 * True only when the configured environment is exactly "prod", case-sensitive.
 */
package com.sellerex.id

internal class IsProdEnvironment(private val configuration: IdConfiguration) : Function0<Boolean> {

    override fun invoke(): Boolean {
        return configuration.environment == "prod"
    }
}
