/*
 * Shows an exception through the main activity and passes an AuthenticationNavigator as its
 * callback, so the dialog leads back to authentication.
 */
package com.sellerex.id.ui.sharedaccountselector

import com.sellerex.id.ui.ActivityResolver

internal object ErrorDisplayer: (SharedAccountSelectorFragment, Exception) -> Unit {
    override fun invoke(fragment: SharedAccountSelectorFragment, e: Exception) {
        ActivityResolver.findMainActivity(fragment)?.showException(e, AuthenticationNavigator(fragment))
    }
}
