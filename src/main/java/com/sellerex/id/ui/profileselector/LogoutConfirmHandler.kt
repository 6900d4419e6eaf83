package com.sellerex.id.ui.profileselector

import com.sellerex.id.IdAccount
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.AccountConfirmDialog

internal class LogoutConfirmHandler(
    private val account: IdAccount
) : (AccountConfirmDialog) -> Unit {
    override fun invoke(it: AccountConfirmDialog) {
        SupercellId.sharedServices.analytics.track(
            "Saved Credentials",
            "click",
            "Confirm logout",
            null,
            true
        )
        // Logging out uses the same forgetAccount call, but unlike the forget path the shown rows
        // are not updated here.
        SupercellId.forgetAccount(account.supercellId, account.email)
    }
}
