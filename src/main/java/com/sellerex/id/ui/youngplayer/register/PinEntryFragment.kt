/*
 * Second registration step: shows which address the code was sent to, collects a PIN in a
 * PinEntryView and sends it with that email to confirm account creation. Taps, PIN changes and
 * request results are handled by separate objects: the click listeners and PinEntryChangeListener,
 * which receive the fragment, and PinSubmitSuccess, LinkAccountSuccess and PinPageErrorHandler,
 * which receive the results. The OK button starts enabled only if the PIN is already complete, and
 * onDialogDismissed enables both buttons again.
 */
package com.sellerex.id.ui.youngplayer.register

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ActivityResolver
import com.sellerex.id.ui.AlertDialogFragment
import com.sellerex.id.ui.DialogCallback
import com.sellerex.id.ui.localization.LocalizedText
import com.sellerex.id.ui.youngplayer.login.PinEntryChangeListener
import com.sellerex.id.util.EmailUtils
import com.sellerex.id.util.ViewUtils
import com.sellerex.id.util.appendText
import com.sellerex.id.util.subscribeOnUi
import com.sellerex.id.view.PinEntryView
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class PinEntryFragment : RegisterPageFragment(), DialogCallback {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_young_player_register_enter_pin_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registration is paired with removeListener in onDestroyView.
        ActivityResolver.findMainActivity(this)?.addListener(this)

        updateSubtitle()

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener(RegisterCancelClickListener(this))
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener(PinOkClickListener(this))
        // Sets the starting state of OK from whether the PIN is already complete, so a restored
        // full PIN can be submitted straight away.
        ViewUtils.setEnabled(requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton), requireView().findViewById<PinEntryView>(R.id.pinEditText).isComplete())
        requireView().findViewById<PinEntryView>(R.id.pinEditText).setOnPinChangedListener(PinEntryChangeListener(this))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        ActivityResolver.findMainActivity(this)?.removeListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Focus goes back to the PIN input each time the page resumes; view? skips this once the
        // view is gone.
        view?.findViewById<PinEntryView>(R.id.pinEditText)?.focusInput()
    }

    /**
     * Rebuilds the subtitle from the current email and clears the entered PIN.
     */
    override fun resetPin() {
        updateSubtitle()
        view?.findViewById<PinEntryView>(R.id.pinEditText)?.setPin("")
    }

    override fun trackScreen() {
        SupercellId.sharedServices.analytics.trackScreen("Register Progress Step 2")
    }

    /**
     * Does nothing while email is null or the view is gone. Otherwise the formatted address,
     * coloured text_green, is substituted for the "email address" placeholder of the localized
     * description.
     */
    private fun updateSubtitle() {
        email?.let { email ->
            val subtitleTextView = view?.findViewById<TextView>(R.id.subtitleTextView) ?: return@let
            LocalizedText.setText(subtitleTextView, "young_player_register_pin_description",
                    mapOf("email address" to SpannableStringBuilder().appendText(EmailUtils.format(email),
                            ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.text_green, null)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)))
        }
    }

    /**
     * Undoes the button disabling done elsewhere on submit or cancel.
     */
    override fun onDialogDismissed(dialog: AlertDialogFragment) {
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = true
    }

    companion object {

        /**
         * The PIN text is read before the completeness check, but it is sent only when the
         * PinEntryView reports itself complete; otherwise invalid_pin is shown. The request passes
         * the inherited email with a null phone, and requireView means this must run while the
         * view exists.
         */
        fun submitPin(fragment: PinEntryFragment) {
            val email = fragment.email
            val pin = fragment.requireView().findViewById<PinEntryView>(R.id.pinEditText).text.toString()
            when {
                !fragment.requireView().findViewById<PinEntryView>(R.id.pinEditText).isComplete() -> {
                    ActivityResolver.findMainActivity(fragment)?.showErrorText("invalid_pin")
                }
                else -> {
                    SupercellId.sharedServices.gameAccountApi.confirmAccountCreation(
                                    email = email,
                                    phone = null,
                                    pin = pin
                            ).subscribeOnUi(
                            fragment,
                            onSuccess = PinSubmitSuccess,
                            onError = PinPageErrorHandler
                    )
                }
            }
        }

        /**
         * Sends both tokens with the fragment's email, a null argument and true to bindAccount.
         */
        fun linkAccount(fragment: PinEntryFragment, bindToken: String, scidToken: String) {
            // The outcome is handled by LinkAccountSuccess and PinPageErrorHandler.
            SupercellId.bindAccount(bindToken, scidToken, fragment.email, null, true).subscribeOnUi(
                    fragment,
                    onSuccess = LinkAccountSuccess,
                    onError = PinPageErrorHandler
            )
        }
    }
}
