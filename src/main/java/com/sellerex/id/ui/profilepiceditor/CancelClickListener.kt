/*
 * Handles a cancel tap in the editor by logging an analytics click and going back without saving.
 */
package com.sellerex.id.ui.profilepiceditor

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ActivityResolver

internal class CancelClickListener(private val fragment: ProfilePicEditorFragment) :
    View.OnClickListener {
    override fun onClick(view: View) {
        SupercellId.sharedServices.analytics.track("Profile Picture Editor", "click", "Cancel", null)
        // With no main activity found, the tap only logs.
        ActivityResolver.findMainActivity(fragment)?.handleBack()
    }
}
