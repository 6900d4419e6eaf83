/*
 * Error callback for the online-status setting. It shows the exception through the main activity
 * when one is found, then sets the fragment's onlineStatusSwitch again from the profile held in
 * shared services.
 */
package com.sellerex.id.ui.settings

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ActivityResolver
import com.sellerex.id.view.Switch

internal class OnlineStatusErrorHandler internal constructor(private val fragment: HeadingFragment) : (Exception) -> Unit {

    override fun invoke(e: Exception) {
        // A missing activity skips only the message; the switch is still reset below.
        val activity = ActivityResolver.findMainActivity(fragment)
        if (activity != null) {
            activity.showException(e)
        }

        val accountStorage = SupercellId.sharedServices.profile
        val profile = accountStorage.value?.effectiveProfile
        // With no profile held the switch is shown off.
        val isChecked = profile != null && !profile.onlineStatusHidden

        // requireView throws if the fragment has no view when the error arrives.
        val onlineStatusSwitch = fragment.requireView().findViewById<Switch>(R.id.onlineStatusSwitch)
        onlineStatusSwitch.isChecked = isChecked
    }
}
