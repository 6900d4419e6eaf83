/*
 * Handles a tap on a saved account row. It records the click, then either loads the account from
 * its stored token and dismisses the UI, or shows an expiry error and opens login prefilled with
 * the account's details.
 */
package com.sellerex.id.ui.profileselector

import android.view.View
import com.sellerex.id.IdAccount
import com.sellerex.id.IdLoginDetails
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ActivityResolver

internal class SavedLoginClickListener(
    private val adapter: ProfileSelectorFragment.ProfileAdapter,
    private val account: IdAccount,
) : View.OnClickListener {
    override fun onClick(v: View) {
        SupercellId.sharedServices.analytics.track(
            "Saved Credentials",
            "click",
            "Login with saved credentials"
        )

        // Token login needs an error reason that is null or empty and a non-empty token. Failing
        // either one sends the user to log in again.
        if (account.errorReason.isNullOrEmpty() && account.scidToken.isNotEmpty()) {
            SupercellId.loadAccount(
                account.email,
                account.phone,
                account.scidToken,
                true
            )
            SupercellId.dismiss()
        } else {
            ActivityResolver.findMainActivity(adapter.fragment)?.let { activity ->
                activity.showErrorText("login_expired")
            }
            // Login is prefilled with the saved email, phone and remember-me setting. If no main
            // activity is found, neither the error nor the login entry appears.
            ActivityResolver.findMainActivity(adapter.fragment)?.let { activity ->
                activity.pushEntry(
                    activity.createLoginEntry(
                        IdLoginDetails(
                            account.email,
                            account.phone,
                            account.rememberMe,
                            false
                        )
                    )
                )
            }
        }
    }
}
