/*
 * Builds an AccountSessionManager from the weakly held context, throwing if it is gone, plus the
 * delegate's config or IdConfiguration.NONE and the stored current account with empty strings as
 * nulls.
 */
package com.sellerex.id

import android.content.Context
import com.sellerex.id.util.AccountSessionManager

internal object AccountContextFactory : Function0<AccountSessionManager> {

    override fun invoke(): AccountSessionManager {
        val context = SupercellId.weakContext?.get()
            ?: throw IllegalStateException("No context available")
        return AccountSessionManager(
            context,
            SupercellId.delegate?.config ?: IdConfiguration.NONE,
            SupercellId.externalAccountStorage?.currentAccount?.copyWithEmptyStringsAsNulls(),
        )
    }
}
