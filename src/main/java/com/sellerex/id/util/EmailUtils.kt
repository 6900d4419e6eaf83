/*
 * Checks an email address against Android's email pattern after trimming surrounding blanks, and
 * trims it for display.
 */
package com.sellerex.id.util

import android.util.Patterns

internal object EmailUtils {

    @JvmStatic
    fun isValid(email: String?): Boolean =
        email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()

    /**
     * For display: without surrounding blanks.
     */
    @JvmStatic
    fun format(email: String): String = email.trim()
}
