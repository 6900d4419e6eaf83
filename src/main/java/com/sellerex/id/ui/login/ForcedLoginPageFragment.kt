/*
 * Variant of the first login step for a contact the flow already holds. The page only displays it,
 * and OK passes the flow's e-mail and phone straight to LoginDetailsFragment.requestLogin,
 * skipping submitDetails' checks. It listens to the main activity for dialog dismissals from view
 * creation to view destruction. Both buttons, disabled on OK, are re-enabled when a dialog closes.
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
import com.sellerex.id.util.PhoneNumbers
import com.sellerex.id.view.WidthAdjustingMultilineButton

/**
 * Page shown when the flow starts with a known e-mail address or phone number whose login code
 * has not been sent yet: OK sends it.
 */
class ForcedLoginPageFragment : LoginPageFragment(), DialogCallback {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.fragment_login_forced_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with the removal in onDestroyView, so dismissals reach this page only while it
        // has a view.
        ActivityResolver.findMainActivity(this)?.addListener(this)
        refreshViews()
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
            activity?.onBackPressed()
        }
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
            // Both buttons are disabled before the request starts, so further taps cannot send
            // another code or leave the page mid-request.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
            // On success, requestLogin stores the pending login and moves the flow to step 2. On
            // failure, it shows the error, and that dialog's dismissal re-enables the buttons
            // here.
            LoginDetailsFragment.requestLogin(this, email(), phone())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        ActivityResolver.findMainActivity(this)?.removeListener(this)
    }

    override fun refreshViews() {
        // As on the confirm page: the e-mail address, else the formatted phone number.
        view?.findViewById<TextView>(R.id.contactDetailLabel)?.text = email() ?: phone()?.let { PhoneNumbers.formatForDisplay(it) }
    }

    override fun trackScreen() {
        // This is the same screen name LoginDetailsFragment reports, so both pages count as step
        // 1.
        SupercellId.sharedServices.analytics.trackScreen("Log In Progress Step 1")
    }

    override fun onDialogDismissed(dialog: AlertDialogFragment) {
        view?.findViewById<WidthAdjustingMultilineButton>(R.id.okButton)?.isEnabled = true
        view?.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)?.isEnabled = true
    }
}
