/*
 * Handles a tap on the create-account / log-in option. It records the click, then pushes an
 * authentication back stack entry onto the main activity.
 */
package com.sellerex.id.ui.profileselector

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ActivityResolver
import com.sellerex.id.ui.authentication.AuthenticationFragment

/**
 * Create account / Log In
 */
internal class AuthenticateOtherClickListener(
    private val adapter: ProfileSelectorFragment.ProfileAdapter
) : View.OnClickListener {
    override fun onClick(v: View) {
        SupercellId.sharedServices.analytics.track(
            "Saved Credentials",
            "click",
            "Create / Log in with other ID"
        )
        // If no main activity is found, only the analytics event happens.
        ActivityResolver.findMainActivity(adapter.fragment)?.let { activity ->
            activity.pushEntry(AuthenticationFragment.BackStackEntry(true))
        }
    }
}
