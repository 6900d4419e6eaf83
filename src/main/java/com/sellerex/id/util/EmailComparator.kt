/*
 * Orders accounts by their email-or-phone value, and compareValues places a null before any
 * non-null value.
 */
package com.sellerex.id.util

import com.sellerex.id.IdAccount

internal class EmailComparator : Comparator<IdAccount> {
    override fun compare(account1: IdAccount, account2: IdAccount) = compareValues(
        account1.emailOrPhoneNumber,
        account2.emailOrPhoneNumber
    )
}
