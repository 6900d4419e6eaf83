/*
 * Reacts to the choice in a confirm dialog about saving picture changes: positive saves then goes
 * back, negative goes back unsaved, and any other decision does nothing.
 */
package com.sellerex.id.ui.profilepiceditor

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ActivityResolver
import com.sellerex.id.ui.ConfirmDialog
import com.sellerex.id.ui.DialogDecision

internal class SaveDecisionCallback(
    private val dialog: ConfirmDialog,
    private val fragment: ProfilePicEditorFragment
) : Function2<ConfirmDialog, DialogDecision, Unit> {
    override fun invoke(shownDialog: ConfirmDialog, decision: DialogDecision) {
        when (decision) {
            DialogDecision.POSITIVE -> {
                SupercellId.sharedServices.analytics.track(
                    "Profile Picture Editor - Save Changes Dialog",
                    "click",
                    "Save",
                    null
                )

                // Saves before going back, as the Save button does.
                fragment.saveProfilePic()
                ActivityResolver.findMainActivity(dialog)?.handleBack()
            }
            // Negative discards changes: it goes back without saving or logging an analytics
            // event.
            DialogDecision.NEGATIVE -> {
                ActivityResolver.findMainActivity(dialog)?.handleBack()
            }
            else -> return
        }

    }
}
