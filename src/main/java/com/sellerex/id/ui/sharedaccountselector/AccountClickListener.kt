/*
 * Handles a click on a shared account row by recording an analytics event and opening a login path
 * for that account in the main activity. An account with a non-empty token goes to the token login
 * flow, unless the player is flagged as young. Any other account gets the activity's regular login
 * entry, built from its email and phone. If no main activity is found, nothing opens.
 */
package com.sellerex.id.ui.sharedaccountselector

import android.view.View
import com.sellerex.id.IdAccount
import com.sellerex.id.IdLoginDetails
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.ui.ActivityResolver
import com.sellerex.id.ui.tokenlogin.TokenLoginFlowFragment

internal class AccountClickListener(
    private val adapter: SharedAccountSelectorFragment.ProfileAdapter,
    private val account: IdAccount,
    private val system: IdConnectedSystem?,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        SupercellId.sharedServices.analytics.track("Shared Credentials", "click", "Login with shared credentials")

        val fragment = adapter.fragment
        if (account.scidToken.isNotEmpty() && !SupercellId.sharedServices.config.isYoungPlayer) {
            // The last argument is the entry's bound flag, true only when a connected system was
            // given.
            ActivityResolver.findMainActivity(fragment)
                ?.pushEntry(
                    TokenLoginFlowFragment.BackStackEntry(
                        account.email, account.phone, account.scidToken, system != null
                    )
                )
        } else {
            ActivityResolver.findMainActivity(fragment)?.let { activity ->
                activity.pushEntry(
                    activity.createLoginEntry(
                        IdLoginDetails(account.email, account.phone, true, false)
                    )
                )
            }
        }
    }
}
