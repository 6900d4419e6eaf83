/*
 * Pushes the picture editor entry onto the main activity's back stack; when no main activity is
 * found, the click does nothing.
 */
package com.sellerex.id.ui.profile

import android.view.View
import com.sellerex.id.ui.ActivityResolver
import com.sellerex.id.ui.profilepiceditor.ProfilePicEditorFragment

/**
 * The profile image opens the picture editor.
 */
internal class ProfileImageClickListener(private val fragment: ProfileFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        ActivityResolver.findMainActivity(fragment)?.pushEntry(ProfilePicEditorFragment.BackStackEntry())
    }
}
