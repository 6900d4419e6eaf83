/*
 * Dialog callback that replaces the current main activity entry with a new authentication entry;
 * it ignores the dialog it is given.
 */
package com.sellerex.id.ui.sharedaccountselector

import com.sellerex.id.ui.ActivityResolver
import com.sellerex.id.ui.AlertDialogFragment
import com.sellerex.id.ui.authentication.AuthenticationFragment

internal class AuthenticationNavigator(
    private val fragment: SharedAccountSelectorFragment,
) : (AlertDialogFragment) -> Unit {
    override fun invoke(dialog: AlertDialogFragment) {
        ActivityResolver.findMainActivity(fragment)?.replaceEntry(
            AuthenticationFragment.BackStackEntry()
        )
    }
}
