/*
 * Handles a tap on logging in with another account. It records the click and pushes a login entry
 * built with null login details, unlike the saved-login path.
 */
package com.sellerex.id.ui.profileselector

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ActivityResolver

/**
 * Log In to Another Account
 */
internal class LoginOtherClickListener(
    private val adapter: ProfileSelectorFragment.ProfileAdapter
) : View.OnClickListener {
    override fun onClick(v: View) {
        SupercellId.sharedServices.analytics.track(
            "Saved Credentials",
            "click",
            "Log in with other ID"
        )
        // If no main activity is found, only the analytics event happens.
        ActivityResolver.findMainActivity(adapter.fragment)?.let { activity ->
            activity.pushEntry(
                activity.createLoginEntry(
                    null,
                    true
                )
            )
        }
    }
}
