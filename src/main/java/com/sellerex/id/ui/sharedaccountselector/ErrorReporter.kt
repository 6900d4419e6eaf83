/*
 * Shows an exception through the fragment's main activity with no callback, and does nothing if
 * none is found.
 */
package com.sellerex.id.ui.sharedaccountselector

import com.sellerex.id.ui.ActivityResolver

internal class ErrorReporter(
    private val fragment: SharedAccountSelectorFragment,
): (Exception) -> Unit {
    override fun invoke(e: Exception) {
        ActivityResolver.findMainActivity(fragment)?.showException(e)
    }
}
