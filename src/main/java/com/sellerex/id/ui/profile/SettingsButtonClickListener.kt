/*
 * Pushes the settings entry onto the main activity's back stack on each click; when no main
 * activity is found, the click does nothing.
 */
package com.sellerex.id.ui.profile

import android.view.View
import com.sellerex.id.ui.ActivityResolver
import com.sellerex.id.ui.settings.SettingsFragment

/**
 * Opens the settings on top of the profile.
 */
internal class SettingsButtonClickListener(private val fragment: ProfileFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        ActivityResolver.findMainActivity(fragment)?.pushEntry(SettingsFragment.BackStackEntry())
    }
}
