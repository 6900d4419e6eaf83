package com.sellerex.id.ui.profilepiceditor

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ActivityResolver
import com.sellerex.id.ui.ConfirmDialog2
import com.sellerex.id.ui.DialogDecision

internal class SaveDecisionCallback(
    private val dialog: ConfirmDialog2,
    private val fragment: ProfilePicEditorFragment
) : Function2<ConfirmDialog2, DialogDecision, Unit> {
    override fun invoke(shownDialog: ConfirmDialog2, decision: DialogDecision) {
        // Any other decision leaves the editor open.
        when (decision) {
            DialogDecision.POSITIVE -> {
                SupercellId.sharedServices.eventTracker.track(
                    "Profile Picture Editor - Save Changes Dialog",
                    "click",
                    "Save",
                    null
                )

                fragment.saveProfilePic()
                // Back is resolved from the dialog, not the fragment.
                ActivityResolver.resolveActivity(dialog)?.handleBack()
            }
            DialogDecision.NEGATIVE -> {
                // Declining leaves without saving.
                ActivityResolver.resolveActivity(dialog)?.handleBack()
            }
            else -> return
        }

    }
}
