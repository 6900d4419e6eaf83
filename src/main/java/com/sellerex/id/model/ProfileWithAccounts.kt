package com.sellerex.id.model

import com.sellerex.id.IdAccount

/**
 * A profile together with the stored accounts it was loaded for.
 */
class ProfileWithAccounts(
        val profile: IdProfile,
        val accounts: List<IdAccount>
)
