/*
 * Handles the body toolbar's FAQ button. It pushes the FAQ entry when a main activity is found,
 * and tracks the click even when none is found.
 */
package com.sellerex.id.ui.authentication

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ActivityResolver

internal class FaqButtonClickListener(private val fragment: AuthenticationFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        ActivityResolver.findMainActivity(fragment)?.pushEntry(AuthenticationFragment.createFaqEntry())

        SupercellId.sharedServices.analytics.track("Authentication", "click", "FAQ")
    }
}
