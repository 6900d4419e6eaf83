/*
 * Binds a settings page to the profile store. A listener copies the effective profile into two
 * switches and the nickname label, and the click handlers send single-field profile updates back.
 * A new nickname passes through a dialog and a server validation before any profile update, and
 * every failure is shown by the main activity. The listener is added in onViewCreated and removed
 * in onDestroyView.
 */
package com.sellerex.id.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ActivityResolver
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.DialogDecision
import com.sellerex.id.util.ProfileState
import com.sellerex.id.util.subscribeOnUi
import com.sellerex.id.view.Switch

/**
 * The "Settings" tab: show online status, receive friend requests, the nickname with its edit
 * dialog, and log out. The switches change the profile; a failure shows the error and resets the
 * switch.
 */
class HeadingFragment : BaseFragment() {

    /**
     * Held here because the store keeps its listeners weakly.
     */
    private val profileListener: (ProfileState?) -> Unit = { bindProfile(it) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings_heading, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Clicks, not checked changes, send the update, so resetting a switch sends nothing.
        view.findViewById<Switch>(R.id.onlineStatusSwitch).setOnClickListener {
            val visible = (it as Switch).isChecked
            // The checked state is sent negated, mirroring bindProfile, which checks this switch
            // when onlineStatusHidden is false.
            SupercellId.sharedServices.profile.update(null, null, !visible, null)
                .subscribeOnUi(viewLifecycleOwner, { _, _ -> }, { _, e -> OnlineStatusErrorHandler(this).invoke(e) })
        }
        view.findViewById<Switch>(R.id.receiveFriendRequestsSwitch).setOnClickListener {
            ReceiveRequestsUpdate((it as Switch).isChecked).invoke()
                .subscribeOnUi(viewLifecycleOwner, { _, _ -> }, { _, e -> ReceiveRequestsErrorHandler(this).invoke(e) })
        }
        view.findViewById<View>(R.id.editNicknameButton).setOnClickListener { showEditNickname() }
        view.findViewById<View>(R.id.logoutButton).setOnClickListener { showLogoutConfirm(this) }

        SupercellId.sharedServices.profile.addListener(profileListener)
    }

    override fun onDestroyView() {
        SupercellId.sharedServices.profile.removeListener(profileListener)
        super.onDestroyView()
    }

    private fun bindProfile(state: ProfileState?) {
        val view = view ?: return
        val profile = state?.effectiveProfile
        // With no profile, both switches show off and the nickname is blank.
        view.findViewById<Switch>(R.id.onlineStatusSwitch).isChecked = profile != null && !profile.onlineStatusHidden
        view.findViewById<Switch>(R.id.receiveFriendRequestsSwitch).isChecked = profile != null && !profile.friendRequestsDisabled
        view.findViewById<TextView>(R.id.nicknameText).text = profile?.name ?: ""
    }

    private fun showEditNickname() {
        val current = SupercellId.sharedServices.profile.value?.effectiveProfile?.name
        val dialog = EditNicknameDialogFragment().apply {
            // Passes the name read at open time to the dialog; it may be null when no profile is
            // loaded.
            arguments = bundleOf("currentNicknameKey" to current)
        }
        dialog.onNicknameSubmitted = { _, decision, nickname ->
            if (decision == DialogDecision.POSITIVE && nickname != current) {
                submitNickname(nickname)
            }
        }
        ActivityResolver.findMainActivity(this)?.showDialog(dialog)
    }

    /**
     * The server validates the name first; only an accepted name is saved to the profile.
     */
    private fun submitNickname(nickname: String) {
        // One handler serves both steps; it receives the fragment the subscription was made with
        // and looks up its main activity when the error arrives.
        val showError: (HeadingFragment, Exception) -> Unit = { fragment, e -> ActivityResolver.findMainActivity(fragment)?.showException(e) }
        // The update carries the validated value returned by the server, not the typed text, and
        // is subscribed inside the success callback, so it starts only after validation succeeds.
        SupercellId.sharedServices.socialApiClient.validateProfileName(nickname)
            .subscribeOnUi(this, { fragment, validated ->
                SupercellId.sharedServices.profile.update(validated, null, null, null)
                    .subscribeOnUi(fragment, { _, _ -> }, showError)
            }, showError)
    }
}
