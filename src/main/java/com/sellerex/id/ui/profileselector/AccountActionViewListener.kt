package com.sellerex.id.ui.profileselector

import android.view.View
import com.sellerex.id.IdAccount
import com.sellerex.id.SupercellId

/**
 * Delete saved login or Log Out
 */
internal class AccountActionViewListener(
    private val adapter: ProfileSelectorFragment.ProfileAdapter,
    private val account: IdAccount,
) : View.OnClickListener {
    override fun onClick(v: View) {
        // The current account leads to the log-out dialog, and any other account leads to the
        // forget dialog. Both are tracked as "Saved Credentials" clicks.
        if (account == SupercellId.sharedServices.account) {
            SupercellId.sharedServices.analytics.track(
                "Saved Credentials",
                "click",
                "Log out"
            )
            adapter.fragment.showRemoveAccountDialog(account)
        } else {
            SupercellId.sharedServices.analytics.track(
                "Saved Credentials",
                "click",
                "Forget saved credentials"
            )
            adapter.fragment.showForgetAccountDialog(account)
        }
    }
}
