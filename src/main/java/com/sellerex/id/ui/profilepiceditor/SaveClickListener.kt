/*
 * Handles a save tap in the picture editor: logs the click, saves only when the picture changed,
 * then goes back.
 */
package com.sellerex.id.ui.profilepiceditor

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ActivityResolver

internal class SaveClickListener(private val fragment: ProfilePicEditorFragment) :
    View.OnClickListener {
    override fun onClick(view: View) {
        // The value argument is 1 when changes exist and 0 otherwise.
        SupercellId.sharedServices.analytics.track(
            "Profile Picture Editor",
            "click",
            "Save",
            if (fragment.isChanged) 1L else 0L
        )
        if (fragment.isChanged) {
            fragment.saveProfilePic()
        }

        ActivityResolver.findMainActivity(fragment)?.handleBack()
    }
}
