package com.sellerex.id.util

import com.sellerex.id.IdAccount

internal class EmailComparator : Comparator<IdAccount> {
    /**
     * compareValues puts a null emailOrPhoneNumber before any non-null one.
     */
    override fun compare(email1: IdAccount, email2: IdAccount) = compareValues(
        email1.emailOrPhoneNumber,
        email2.emailOrPhoneNumber
    )
}
