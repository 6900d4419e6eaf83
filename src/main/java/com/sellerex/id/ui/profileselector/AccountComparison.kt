package com.sellerex.id.ui.profileselector

import com.sellerex.id.IdAccount

internal object AccountComparison {
    /**
     * Compares by Supercell ID when the first account has one, otherwise by email.
     */
    fun isSameAccount(account: IdAccount, other: IdAccount): Boolean {
        val key: String?
        val otherKey: String?
        // Only the first account decides the key. If it has no supercellId, emails are compared
        // even when other has one.
        if (account.supercellId.isNotEmpty()) {
            key = account.supercellId
            otherKey = other.supercellId
        } else {
            key = account.email
            otherKey = other.email
        }
        return key == otherKey
    }
}
