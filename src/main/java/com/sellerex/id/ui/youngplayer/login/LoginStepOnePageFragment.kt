/*
 * Takes the e-mail address the login code goes to. The field is prefilled from email, OK disables
 * both buttons and submits, and Cancel goes through LoginCancelListener. The page registers with
 * the main activity as a dialog callback while its view exists, so dismissing a shown error
 * re-enables the buttons. A successful request records the pending login, copies the address into
 * the flow and advances it.
 */
package com.sellerex.id.ui.youngplayer.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ActivityResolver
import com.sellerex.id.ui.AlertDialogFragment
import com.sellerex.id.ui.DialogCallback
import com.sellerex.id.util.EmailUtils
import com.sellerex.id.util.subscribeOnUi
import com.sellerex.id.view.WidthAdjustingMultilineButton

/**
 * Step one of the young-player login: the e-mail address the login code is sent to.
 */
internal class LoginStepOnePageFragment : BaseLoginPageFragment(), DialogCallback {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_young_player_login_step_one_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Paired with removeListener in onDestroyView, so callbacks reach this page only while it
        // has a view.
        ActivityResolver.findMainActivity(this)?.addListener(this)

        requireView().findViewById<EditText>(R.id.emailEditText).setText(email)

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener(LoginCancelListener(this))
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
            // These stay disabled until onDialogDismissed re-enables them.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false

            submitEmail(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        ActivityResolver.findMainActivity(this)?.removeListener(this)
    }

    override fun onDialogDismissed(dialog: AlertDialogFragment) {
        // The safe calls make this a no-op when the view is already gone.
        view?.findViewById<WidthAdjustingMultilineButton>(R.id.okButton)?.isEnabled = true
        view?.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)?.isEnabled = true
    }

    override fun trackScreen() {
        SupercellId.sharedServices.analytics.trackScreen("Young Player Log In Progress Step 1")
    }

    companion object {
        /**
         * An empty or invalid address is refused. On success the login is stored as pending and
         * the flow moves on to the PIN page.
         */
        fun submitEmail(fragment: LoginStepOnePageFragment) {
            // The text is trimmed before the checks, so an address of only spaces counts as empty:
            // "  " becomes "" and takes the first branch.
            val email = fragment.requireView().findViewById<EditText>(R.id.emailEditText).text.toString().trim()
            when {
                // Neither error branch re-enables the buttons; that happens only when the shown
                // error is dismissed.
                email.isEmpty() -> ActivityResolver.findMainActivity(fragment)?.showErrorText("missing_required_data")
                !EmailUtils.isValid(email) -> ActivityResolver.findMainActivity(fragment)?.showErrorText("invalid_email_address")
                else -> SupercellId.sharedServices.gameAccountApi.loginByEmail(email, fragment.isLoginPending).subscribeOnUi(
                        fragment,
                        { page, _ ->
                            SupercellId.setPendingLoginWithEmail(email, page.shouldRemember)
                            // The flow keeps the address in its loginDetails, which it saves
                            // across recreation.
                            page.loginFlowFragment?.email = email
                            // The next step is the PIN page, index 2 of the flow's steps.
                            page.loginFlowFragment?.proceedToNextStep()
                        },
                        { page, e -> ActivityResolver.findMainActivity(page)?.showException(e) })
            }
        }
    }
}
