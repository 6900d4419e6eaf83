/*
 * Same as the navigation skip handler, but for the skip button in the tutorial body's own toolbar;
 * the event is logged even when no main activity is found.
 */
package com.sellerex.id.ui.tutorial

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ActivityResolver

internal class TutorialSkipListener(private val fragment: TutorialFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        SupercellId.sharedServices.analytics.track("Intro", "click", "Skip")

        ActivityResolver.findMainActivity(fragment)?.let {
            TutorialNavigator.skip(it)
        }
    }
}
