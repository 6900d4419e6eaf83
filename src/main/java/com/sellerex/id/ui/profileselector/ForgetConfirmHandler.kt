/*
 * Runs when the forget dialog is confirmed: records the click, forgets the saved account by its ID
 * and email, then removes that account's rows from the fragment's list.
 */
package com.sellerex.id.ui.profileselector

import com.sellerex.id.IdAccount
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ConfirmDialog

internal class ForgetConfirmHandler(
    private val fragment: ProfileSelectorFragment,
    private val account: IdAccount
) : (ConfirmDialog) -> Unit {
    override fun invoke(dialog: ConfirmDialog) {
        SupercellId.sharedServices.analytics.track(
            "Saved Credentials",
            "click",
            "Confirm forget saved credentials"
        )
        SupercellId.forgetAccount(account.supercellId, account.email)
        fragment.removeAccount(account)
    }
}
