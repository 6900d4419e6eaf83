/*
 * Asks whether to flip the notifications' invites-muted flag. onCreate reads the flag once and
 * picks the heading, description and confirm texts from it. It then hands the flag's negation to
 * the confirm listener. Confirm stores that value and dismisses; cancel only dismisses.
 */
package com.sellerex.id.ui.ingame.invites

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.localization.setLocalizedText

/**
 * Shown over the game (SupercellId.showMuteInvites): mutes the invite-to-play popups, or unmutes
 * them when they are muted.
 */
class MuteInvitesDialog(activity: Activity) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.ingame_mute_invites_dialog)

        // This is read only here, so a change made elsewhere while the dialog is open updates
        // neither the texts nor the value confirm stores.
        val muted = SupercellId.sharedServices.notifications.invitesMuted
        findViewById<TextView>(R.id.mute_invites_heading).setLocalizedText(
                if (muted) "ingame_unmute_invites_heading" else "ingame_mute_invites_heading")
        findViewById<TextView>(R.id.mute_invites_description).setLocalizedText(
                if (muted) "ingame_unmute_invites_description" else "ingame_mute_invites_description")
        findViewById<Button>(R.id.mute_invites_cancel_button).apply {
            setLocalizedText("ingame_mute_invites_btn_cancel")
            setOnClickListener(CancelClickListener(this@MuteInvitesDialog))
        }
        findViewById<Button>(R.id.mute_invites_confirm_button).apply {
            setLocalizedText(if (muted) "ingame_unmute_invites_btn_confirm" else "ingame_mute_invites_btn_confirm")
            // The value to store is fixed now: with invites muted, confirm stores false (unmute);
            // otherwise it stores true.
            setOnClickListener(ConfirmClickListener(this@MuteInvitesDialog, !muted))
        }
    }

    private class CancelClickListener(private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
        }
    }

    private class ConfirmClickListener(private val dialog: Dialog, private val mute: Boolean) : View.OnClickListener {
        override fun onClick(v: View?) {
            // IngameNotifications.show checks this flag only for InviteToPlay popups, so
            // friend-request and custom popups still show.
            SupercellId.sharedServices.notifications.invitesMuted = mute
            dialog.dismiss()
        }
    }
}
