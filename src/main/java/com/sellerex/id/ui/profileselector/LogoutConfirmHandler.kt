package com.sellerex.id.ui.profileselector

import com.sellerex.id.IdAccount
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.AccountConfirmDialog

internal class LogoutConfirmHandler(
    private val fragment: ProfileSelectorFragment,
    private val account: IdAccount
) : (AccountConfirmDialog) -> Unit {
    override fun invoke(dialog: AccountConfirmDialog) {
        SupercellId.sharedServices.analytics.track(
            "Saved Credentials",
            "click",
            "Confirm logout",
            null,
            true
        )
        // Logging out uses the same forgetAccount call as the forget path and drops the shown
        // rows in the same way, then logs the current account out.
        SupercellId.forgetAccount(account.supercellId, account.email)
        fragment.removeAccount(account)
        SupercellId.logout()
    }
}
