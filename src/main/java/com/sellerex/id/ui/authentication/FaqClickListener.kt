/*
 * Handles NavigationFragment's faqButton. It pushes the same FAQ entry and sends the same
 * analytics event as the toolbar button, so clicks on either button are recorded identically.
 */
package com.sellerex.id.ui.authentication

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ActivityResolver

internal class FaqClickListener(private val fragment: AuthenticationFragment.NavigationFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        ActivityResolver.findMainActivity(fragment)?.pushEntry(AuthenticationFragment.createFaqEntry())

        SupercellId.sharedServices.analytics.track("Authentication", "click", "FAQ")
    }
}
