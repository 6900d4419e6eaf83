/*
 * Error callback for the friend-requests setting. It shows the exception through the main activity
 * when one is found, then sets receiveFriendRequestsSwitch again from the profile held in shared
 * services.
 */
package com.sellerex.id.ui.settings

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ActivityResolver
import com.sellerex.id.view.Switch

internal class ReceiveRequestsErrorHandler internal constructor(private val fragment: HeadingFragment) : (Exception) -> Unit {

    override fun invoke(e: Exception) {
        val activity = ActivityResolver.findMainActivity(fragment)
        if (activity != null) {
            activity.showException(e)
        }

        val accountStorage = SupercellId.sharedServices.profile
        val profile = accountStorage.value?.effectiveProfile
        // With no profile held the switch is shown off.
        val isChecked = profile != null && !profile.friendRequestsDisabled

        // requireView throws if the fragment has no view when the error arrives.
        val receiveFriendRequestsSwitch = fragment.requireView().findViewById<Switch>(R.id.receiveFriendRequestsSwitch)
        receiveFriendRequestsSwitch.isChecked = isChecked
    }
}
