package com.sellerex.id.ui.profileselector

import android.view.View
import com.sellerex.id.IdAccount
import com.sellerex.id.IdLoginDetails
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ActivityResolver

internal class SavedLoginAdapterClickListener(
    private val adapter: ProfileSelectorFragment.ProfileAdapter,
    private val account: IdAccount,
) : View.OnClickListener {
    override fun onClick(v: View) {
        SupercellId.sharedServices.analytics.track(
            "Saved Credentials",
            "click",
            "Login with saved credentials"
        )

        // Uses the saved token only when the account has no error and the token is non-empty;
        // otherwise it falls back to a fresh login.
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
            // The login form is prefilled from the saved email, phone and remember-me flag. Each
            // step does nothing when no main activity is found.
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
