/*
 * Collects the PIN for the address shown in contactDetailLabel. OK follows the PinEntryView's
 * completeness: it is set when the view is created, a change listener is attached, and it is
 * recomputed when a dialog is dismissed, while Cancel is always re-enabled then. submitPin stores
 * the PIN as the flow's loginToken, then sends it for validation. The result handlers hold the
 * page only through a weak reference, so a pending request does not keep the fragment alive.
 */
package com.sellerex.id.ui.youngplayer.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ActivityResolver
import com.sellerex.id.ui.AlertDialogFragment
import com.sellerex.id.ui.DialogCallback
import com.sellerex.id.util.ViewUtils
import com.sellerex.id.util.onError
import com.sellerex.id.util.onSuccess
import com.sellerex.id.view.PinEntryView
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.lang.ref.WeakReference

/**
 * PIN page of the young-player login. OK is enabled only while the PIN is complete; it validates
 * the PIN and LoginResponseHandler moves the flow on.
 */
internal class YoungPlayerLoginPinPageFragment : BaseLoginPageFragment(), DialogCallback {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_young_player_login_pin_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ActivityResolver.findMainActivity(this)?.addListener(this)

        refreshViews()

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener(LoginCancelListener(this))
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener(PinOkClickListener(this))
        // Initial state: OK starts enabled only if isComplete() is already true, for example for a
        // PIN restored with the view.
        ViewUtils.setEnabled(requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton), requireView().findViewById<PinEntryView>(R.id.pinEditText).isComplete())
        requireView().findViewById<PinEntryView>(R.id.pinEditText).setOnPinChangedListener(PinEntryChangeListener(this))
    }

    override fun onResume() {
        super.onResume()
        // Focus goes to the PIN input on every resume, not only the first.
        view?.findViewById<PinEntryView>(R.id.pinEditText)?.focusInput()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        ActivityResolver.findMainActivity(this)?.removeListener(this)
    }

    override fun refreshViews() {
        view?.findViewById<TextView>(R.id.contactDetailLabel)?.text = email
    }

    override fun onDialogDismissed(dialog: AlertDialogFragment) {
        val view = view ?: return
        // OK is not simply enabled: after a failed attempt it stays disabled while the PIN is
        // incomplete.
        view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = view.findViewById<PinEntryView>(R.id.pinEditText).isComplete()
        view.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = true
    }

    override fun trackScreen() {
        SupercellId.sharedServices.analytics.trackScreen("Young Player Log In Progress Step 2")
    }

    companion object {
        /**
         * Validates the entered PIN; the flow keeps it as the token the confirm page logs in with.
         */
        fun submitPin(fragment: YoungPlayerLoginPinPageFragment) {
            // A missing address is sent as an empty string rather than stopping the request.
            val email = fragment.email ?: ""
            val pin = fragment.requireView().findViewById<PinEntryView>(R.id.pinEditText).text.toString()
            // Stored before validation, so the flow holds this PIN even when validation fails; the
            // confirm page logs in with it.
            fragment.loginFlowFragment?.loginToken = pin

            val fragmentRef = WeakReference(fragment)
            SupercellId.sharedServices.gameAccountApi.validatePin(email, null, pin, fragment.isLoginPending)
                    .onSuccess(LoginResponseHandler(fragmentRef, email))
                    .onError(LoginErrorHandler(fragmentRef))
        }
    }
}
