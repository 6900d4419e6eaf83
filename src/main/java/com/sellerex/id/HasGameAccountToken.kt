package com.sellerex.id

private class HasGameAccountToken(private val configuration: IdConfiguration) : Function0<Boolean> {

    override fun invoke(): Boolean {
        // An empty token counts as absent; only a non-empty value gives true.
        return configuration.gameAccountToken.isNotEmpty()
    }
}
