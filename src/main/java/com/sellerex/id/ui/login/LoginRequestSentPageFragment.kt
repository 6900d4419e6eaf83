/*
 * Second login step: the user types the code that was sent. OK passes the PIN, the flow's e-mail
 * and phone and the forced flag to validatePin. On success it writes the PIN, the bound flag and
 * the connected system into the flow, clears the pending login, refreshes the pages and advances.
 * Cancel clears the pending login and goes back. Both buttons are disabled while something runs;
 * onDialogDismissed re-enables them, and OK also depends on the PIN being complete.
 */
package com.sellerex.id.ui.login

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
import com.sellerex.id.ui.youngplayer.login.PinEntryChangeListener
import com.sellerex.id.util.PhoneNumbers
import com.sellerex.id.util.ViewUtils
import com.sellerex.id.util.subscribeOnUi
import com.sellerex.id.view.PinEntryView
import com.sellerex.id.view.WidthAdjustingMultilineButton

/**
 * PIN page of the login flow: the code sent to the e-mail address or phone number is validated,
 * then the flow moves on to the confirm page.
 */
class LoginRequestSentPageFragment : LoginPageFragment(), DialogCallback {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.fragment_login_pin_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ActivityResolver.findMainActivity(this)?.addListener(this)
        refreshViews()
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
            // Both buttons are disabled at once, so further taps do nothing while the page goes
            // back.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
            // With the pending login cleared, a later start no longer reopens the flow on this
            // page.
            SupercellId.clearPendingLogin()
            ActivityResolver.findMainActivity(this)?.handleBack()
        }
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
            validatePin(this)
        }
        // OK is enabled only while the PIN is complete.
        ViewUtils.setEnabled(requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton), requireView().findViewById<PinEntryView>(R.id.pinEditText).isComplete())
        // Later PIN edits are reported to PinEntryChangeListener, which is handed this page.
        requireView().findViewById<PinEntryView>(R.id.pinEditText).setOnPinChangedListener(PinEntryChangeListener(this))
    }

    override fun onResume() {
        super.onResume()
        // Focus is requested on every resume, not only the first, so the PIN field has focus again
        // when the page comes back.
        view?.findViewById<PinEntryView>(R.id.pinEditText)?.focusInput()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        ActivityResolver.findMainActivity(this)?.removeListener(this)
    }

    override fun refreshViews() {
        // E-mail first, else the phone number formatted for display; with neither, the label is
        // set to null.
        view?.findViewById<TextView>(R.id.contactDetailLabel)?.text = email() ?: phone()?.let { PhoneNumbers.formatForDisplay(it) }
    }

    override fun trackScreen() {
        // This page reports step 2, while LoginDetailsFragment and ForcedLoginPageFragment report
        // step 1.
        SupercellId.sharedServices.analytics.trackScreen("Log In Progress Step 2")
    }

    override fun onDialogDismissed(dialog: AlertDialogFragment) {
        val view = view ?: return
        // OK comes back only if the PIN is still complete, keeping the rule set in onViewCreated;
        // cancel is always re-enabled.
        view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = view.findViewById<PinEntryView>(R.id.pinEditText).isComplete()
        view.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = true
    }

    companion object {
        /**
         * The validated PIN and the login state go to the flow, which the confirm page reads.
         */
        fun validatePin(fragment: LoginRequestSentPageFragment) {
            // The PIN is read once, when the request starts; the same string is sent and later
            // stored in the flow.
            val pin = fragment.requireView().findViewById<PinEntryView>(R.id.pinEditText).text.toString()
            // Both callbacks work through the page they are handed, and an error is shown by the
            // main activity that page finds.
            SupercellId.sharedServices.gameAccountApi.validatePin(fragment.email(), fragment.phone(), pin, fragment.isForcedLogin()).subscribeOnUi(fragment,
                    { page, state ->
                        page.flowFragment()?.let { flow ->
                            flow.pinCode = pin
                            // bound feeds isLoadGame, which tells the confirm page whether
                            // confirming loads the game.
                            flow.bound = state.bound
                            flow.connectedSystem = state.connectedSystem
                            // The pending login is cleared only after a successful validation, so
                            // a rejected PIN leaves it stored.
                            SupercellId.clearPendingLogin()
                            // The flow already holds the new values when the pages are refreshed,
                            // and the refresh runs before the step changes.
                            flow.refreshPages()
                            flow.proceedToNextStep()
                        }
                    },
                    { page, error -> ActivityResolver.findMainActivity(page)?.showException(error) })
        }
    }
}
