/*
 * Handles taps on the button for using another ID: it records an analytics click, then pushes an
 * authentication back-stack entry onto the main activity.
 */
package com.sellerex.id.ui.sharedaccountselector

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ActivityResolver
import com.sellerex.id.ui.authentication.AuthenticationFragment

/**
 * Holds the adapter only to reach its fragment, which the main activity lookup starts from.
 */
internal class AnotherIdClickListener(
    private val adapter: SharedAccountSelectorFragment.ProfileAdapter
) : View.OnClickListener {
    override fun onClick(v: View) {
        SupercellId.sharedServices.analytics.track("Shared Credentials",
            "click", "Create / Log in with another ID")
        // If no main activity is found, only the analytics event is sent.
        ActivityResolver.findMainActivity(adapter.fragment)?.pushEntry(
            AuthenticationFragment.BackStackEntry(
                true
            ))
    }
}
