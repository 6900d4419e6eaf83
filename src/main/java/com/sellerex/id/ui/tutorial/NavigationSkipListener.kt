/*
 * Handles the skip button in the tutorial's navigation bar: logs an Intro/click/Skip event, then
 * lets TutorialNavigator skip using the main activity, doing nothing more if none is found.
 */
package com.sellerex.id.ui.tutorial

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ActivityResolver

internal class NavigationSkipListener(private val fragment: TutorialFragment.NavigationFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        SupercellId.sharedServices.analytics.track("Intro", "click", "Skip")

        ActivityResolver.findMainActivity(fragment)?.let {
            TutorialNavigator.skip(it)
        }
    }
}
