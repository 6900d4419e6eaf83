/*
 * First registration step: collects an email address twice, checks it as the user types, and on OK
 * asks the account service to create an account before advancing the flow. onViewCreated wires
 * both fields to EmailTextWatcher and EmailFocusRunnable, which receive the fragment, while
 * validateInputs recomputes the shared enteredEmail, emailValid and emailsMatch fields that
 * submitEmail later reads. Tapping OK or Cancel disables both buttons, and only onDialogDismissed
 * enables them again; the fragment registers itself with the main activity while its view exists.
 * Terms and privacy links are filled in once their localized URLs arrive.
 */
package com.sellerex.id.ui.youngplayer.register

import android.os.Bundle
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.animation.Interpolators
import com.sellerex.id.ui.ActivityResolver
import com.sellerex.id.ui.AlertDialogFragment
import com.sellerex.id.ui.DialogCallback
import com.sellerex.id.tracking.button.ButtonId
import com.sellerex.id.ui.localization.LocalizedText
import com.sellerex.id.util.EmailUtils
import com.sellerex.id.util.ViewUtils
import com.sellerex.id.util.subscribeOnUi
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.lang.ref.WeakReference

internal class EnterEmailFragment : RegisterPageFragment(), DialogCallback {

    /**
     * Trimmed text of the email field, written by validateInputs and read by submitEmail.
     */
    private var enteredEmail = ""
    /**
     * Both flags start false and change only in validateInputs; emailsMatch compares the trimmed
     * confirm text with enteredEmail.
     */
    private var emailValid = false
    private var emailsMatch = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_young_player_register_enter_email_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registration is paired with removeListener in onDestroyView.
        ActivityResolver.findMainActivity(this)?.addListener(this)

        LocalizedText.setText(requireView().findViewById(R.id.titleTextView), "young_player_register_email_heading")

        // The watcher is attached only after the prefill, so setText does not trigger it; the
        // direct validateInputs call is what sets the icons and OK state for a prefilled address.
        requireView().findViewById<EditText>(R.id.emailEditText).setText(email)
        validateInputs()
        requireView().findViewById<EditText>(R.id.emailEditText).addTextChangedListener(EmailTextWatcher(this))

        // Gaining focus scrolls the field into view inside the scroll view; losing focus posts
        // EmailFocusRunnable, so it runs after the focus change has finished rather than during
        // it.
        requireView().findViewById<EditText>(R.id.emailEditText).setOnFocusChangeListener { v: View, hasFocus: Boolean ->
            if (hasFocus) {
                ViewUtils.scrollToView(requireView().findViewById<ScrollView>(R.id.registerEnterEmailScrollView), v)
            } else {
                v.post(EmailFocusRunnable(this))
            }
        }

        // The confirm field gets the same focus handling as the email field.
        requireView().findViewById<EditText>(R.id.confirmEditText).setOnFocusChangeListener { v: View, hasFocus: Boolean ->
            if (hasFocus) {
                ViewUtils.scrollToView(requireView().findViewById<ScrollView>(R.id.registerEnterEmailScrollView), v)
            } else {
                v.post(EmailFocusRunnable(this))
            }
        }
        requireView().findViewById<EditText>(R.id.confirmEditText).addTextChangedListener(EmailTextWatcher(this))

        // Cancel disables both buttons, drops any pending registration, then navigates back.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
            SupercellId.clearPendingRegistration()
            ActivityResolver.findMainActivity(this)?.handleBack()
        }
        // Both buttons stay disabled until onDialogDismissed runs; the success path never enables
        // them again, so a second tap cannot send another request.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false

            submitEmail(this)
        }

        // LinkMovementMethod with linksClickable lets the URLSpans set later respond to taps.
        requireView().findViewById<TextView>(R.id.termsTextView).apply {
            movementMethod = LinkMovementMethod.getInstance()
            linksClickable = true
        }
        requireView().findViewById<TextView>(R.id.privacyTextView).apply {
            movementMethod = LinkMovementMethod.getInstance()
            linksClickable = true
        }
        // The URL lookups may finish after the view is gone, so the fragment is held weakly.
        val fragmentRef = WeakReference(this)
        // Each lookup replaces the text view's content with localized link text whose span points
        // at the fetched URL.
        SupercellId.sharedServices.localizer.get("young_player_register_terms_url") { url ->
            val fragment = fragmentRef.get() ?: return@get

            fragment.view?.findViewById<TextView>(R.id.termsTextView)?.let { view ->
                LocalizedText.setLinkText(view, "young_player_register_terms_text", URLSpan(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        SupercellId.sharedServices.localizer.get("young_player_register_privacy_url") { url ->
            val fragment = fragmentRef.get() ?: return@get

            fragment.view?.findViewById<TextView>(R.id.privacyTextView)?.let { view ->
                LocalizedText.setLinkText(view, "young_player_register_privacy_text", URLSpan(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        val trustedAdultInfoView = requireView().findViewById<TextView>(R.id.trustedAdultInfoTextView)
        // The underline is set on the paint, so it applies to whatever text the view holds.
        trustedAdultInfoView.paint.isUnderlineText = true
        // The registration flow of players who are not young players reuses this page without the link.
        trustedAdultInfoView.visibility = if (flowFragment?.isYoungPlayer == false) View.GONE else View.VISIBLE
        // The tap is tracked before the alert, which is built from three localization keys.
        requireView().findViewById<TextView>(R.id.trustedAdultInfoTextView).setOnClickListener {
            SupercellId.sharedServices.analytics.trackButton(ButtonId.BUTTON_01)
            ActivityResolver.findMainActivity(this)?.showAlert("trusted_adult_info_heading", "trusted_adult_info_description", "trusted_adult_info_btn")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        ActivityResolver.findMainActivity(this)?.removeListener(this)
    }

    override fun trackScreen() {
        SupercellId.sharedServices.analytics.trackScreen("Register Progress Step 1")
    }

    private fun validateInputs() {
        enteredEmail = requireView().findViewById<EditText>(R.id.emailEditText).text.toString().trim()
        emailValid = EmailUtils.isValid(enteredEmail)

        if (requireView().findViewById<ImageView>(R.id.validImageView).visibility == View.GONE && emailValid) {
            requireView().findViewById<ImageView>(R.id.validImageView).scaleX = 0f
            requireView().findViewById<ImageView>(R.id.validImageView).scaleY = 0f
            requireView().findViewById<ImageView>(R.id.validImageView).animate().scaleX(1f).scaleY(1f).setDuration(300).setInterpolator(Interpolators.popIn()).start()
        }
        requireView().findViewById<ImageView>(R.id.validImageView).visibility = if (emailValid) View.VISIBLE else View.GONE

        emailsMatch = requireView().findViewById<EditText>(R.id.confirmEditText).text.toString().trim() == enteredEmail
        // The confirm icon needs both flags, so two matching but invalid addresses keep it hidden.
        if (requireView().findViewById<ImageView>(R.id.confirmValidImageView).visibility == View.GONE && emailValid && emailsMatch) {
            requireView().findViewById<ImageView>(R.id.confirmValidImageView).scaleX = 0f
            requireView().findViewById<ImageView>(R.id.confirmValidImageView).scaleY = 0f
            requireView().findViewById<ImageView>(R.id.confirmValidImageView).animate().scaleX(1f).scaleY(1f).setDuration(300).setInterpolator(Interpolators.popIn()).start()
        }
        requireView().findViewById<ImageView>(R.id.confirmValidImageView).visibility = if (emailValid && emailsMatch) View.VISIBLE else View.GONE

        ViewUtils.setEnabled(requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton), emailValid && emailsMatch)
    }

    /**
     * Undoes the button disabling done by the OK and Cancel handlers.
     */
    override fun onDialogDismissed(dialog: AlertDialogFragment) {
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = true
    }

    companion object {

        /**
         * Checks run in a fixed order, and only the first failing one shows an error. Example: an
         * empty email gives missing_required_data, whatever the confirm field holds; email "abc"
         * with an empty confirm gives email_addresses_do_not_match before validity is considered;
         * "abc" in both fields gives invalid_email_address. All three checks rely on the fields
         * that validateInputs last set.
         */
        fun submitEmail(fragment: EnterEmailFragment) {
            when {
                fragment.enteredEmail.isEmpty() -> {
                    ActivityResolver.findMainActivity(fragment)?.showErrorText("missing_required_data")
                }
                !fragment.emailsMatch -> {
                    ActivityResolver.findMainActivity(fragment)?.showErrorText("email_addresses_do_not_match")
                }
                !fragment.emailValid -> {
                    ActivityResolver.findMainActivity(fragment)?.showErrorText("invalid_email_address")
                }
                else -> {
                    // The address is copied before the request, so the success callback stores the
                    // address that was sent even if the field changes meanwhile.
                    val email = fragment.enteredEmail
                    // accept_marketing is always sent as "false", and young_player falls back to
                    // "true" when there is no flowFragment. On success the email is saved as a
                    // pending registration and on the flow before it advances; errors go to the
                    // activity's exception display.
                    SupercellId.sharedServices.gameAccountApi.createAccount(
                                    mapOf(
                                            "lang" to SupercellId.sharedServices.localizer.language(),
                                            "accept_marketing" to "false",
                                            "g-recaptcha-response" to "null",
                                            "email" to email,
                                            "young_player" to (fragment.flowFragment?.isYoungPlayer ?: true).toString()
                                    )
                            ).subscribeOnUi(
                            fragment,
                            onSuccess = { page: EnterEmailFragment, _: Boolean ->
                                SupercellId.setPendingRegistrationWithEmail(email, false)

                                page.flowFragment?.email = email
                                page.flowFragment?.proceedToNextStep()
                            },
                            onError = { page: EnterEmailFragment, ex: Exception ->
                                ActivityResolver.findMainActivity(page)?.showException(ex)
                            }
                    )
                }
            }
        }

        /**
         * Gives code outside the class access to the private validateInputs.
         */
        fun revalidateEmail(fragment: EnterEmailFragment) {
            fragment.validateInputs()
        }
    }
}
