package com.sellerex.id.ui.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.sellerex.id.IdLoginDetails
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ActivityResolver
import com.sellerex.id.ui.AlertDialogFragment
import com.sellerex.id.ui.DialogCallback
import com.sellerex.id.util.EmailUtils
import com.sellerex.id.util.PhoneNumbers
import com.sellerex.id.util.RemoteConfigKey
import com.sellerex.id.util.subscribeOnUi
import com.sellerex.id.view.WidthAdjustingMultilineButton

/**
 * First page of the login flow: the e-mail address (or, with SMS enabled, the phone number) the
 * login code is sent to.
 */
class LoginDetailsFragment : LoginPageFragment(), DialogCallback {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.fragment_login_details_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ActivityResolver.findMainActivity(this)?.addListener(this)
        requireView().findViewById<EditText>(R.id.emailEditText).setText(email() ?: phone())
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
            activity?.onBackPressed()
        }
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
            // Both buttons stay disabled while the request runs; dismissing a dialog re-enables
            // them.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
            submitDetails(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        ActivityResolver.findMainActivity(this)?.removeListener(this)
    }

    override fun trackScreen() {
        SupercellId.sharedServices.analytics.trackScreen("Log In Progress Step 1")
    }

    override fun onDialogDismissed(dialog: AlertDialogFragment) {
        view?.findViewById<WidthAdjustingMultilineButton>(R.id.okButton)?.isEnabled = true
        view?.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)?.isEnabled = true
    }

    companion object {
        /**
         * Empty input and an invalid e-mail address are refused. A phone number is taken only
         * when SMS is enabled and the number is valid in one of the SMS regions.
         */
        fun submitDetails(fragment: LoginDetailsFragment) {
            val input = fragment.requireView().findViewById<EditText>(R.id.emailEditText).text.toString().trim()
            val phoneNumber = if (SupercellId.remoteConfiguration.isEnabled(RemoteConfigKey.SMS_ENABLED)) {
                PhoneNumbers.parsePhoneNumber(input, SupercellId.currentRegion)
                        ?.takeIf { PhoneNumbers.isValidPhoneNumber(it) && PhoneNumbers.isInSmsRegions(it) }
            } else null
            when {
                input.isEmpty() -> ActivityResolver.findMainActivity(fragment)?.showErrorText("missing_required_data")
                phoneNumber != null -> requestLogin(fragment, null, PhoneNumbers.formatE164(phoneNumber))
                !EmailUtils.isValid(input) -> ActivityResolver.findMainActivity(fragment)?.showErrorText("invalid_email_address")
                else -> requestLogin(fragment, input, null)
            }
        }

        /**
         * Sends the login code. On success the login is stored as pending, so a later start
         * reopens the flow on the PIN page, and the flow moves on to that page.
         */
        fun requestLogin(fragment: LoginPageFragment, email: String?, phone: String?) {
            SupercellId.sharedServices.gameAccountApi.requestLogin(email, phone, fragment.isForcedLogin()).subscribeOnUi(fragment,
                    { page, _ ->
                        val remember = page.rememberAccount()
                        if (email != null) {
                            SupercellId.setPendingLoginWithEmail(email, remember)
                        } else if (phone != null) {
                            SupercellId.setPendingLoginWithPhone(phone, remember)
                        }
                        page.flowFragment()?.let { flow ->
                            flow.loginDetails = IdLoginDetails(email, phone, remember, true)
                            flow.refreshPages()
                            flow.showStep(2)
                        }
                    },
                    { page, error -> ActivityResolver.findMainActivity(page)?.showException(error) })
        }
    }
}
