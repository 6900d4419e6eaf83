/*
 * Shows the last confirmation page of the login flow in one of two modes: a load-game mode, or a
 * connect-game mode that shows the game, nickname, levels and the email or phone in use. Pressing
 * OK disables both buttons and calls logIn, which sends the PIN held by the parent flow to
 * confirmLoginPin. The returned token either loads the account at once or binds it first and then
 * loads it with the key the bind returns. While its view exists the fragment is registered as a
 * dialog listener on the main activity, so dismissing a dialog enables the buttons again.
 */
package com.sellerex.id.ui.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.ScidToken
import com.sellerex.id.ui.ActivityResolver
import com.sellerex.id.ui.AlertDialogFragment
import com.sellerex.id.ui.DialogCallback
import com.sellerex.id.ui.localization.LocalizedText
import com.sellerex.id.util.PhoneNumbers
import com.sellerex.id.util.subscribeOnUi
import com.sellerex.id.view.WidthAdjustingMultilineButton

class LoginConfirmFragment : LoginPageFragment(), DialogCallback {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.fragment_login_confirm_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This registration is paired with removeListener in onDestroyView; without that removal a
        // later dismissal would reach a fragment with no view, and requireView in
        // onDialogDismissed would throw.
        ActivityResolver.findMainActivity(this)?.addListener(this)
        updateViews()
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
            activity?.onBackPressed()
        }
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
            // Both buttons stay disabled so the PIN cannot be sent twice while the request is
            // running; only onDialogDismissed enables them again.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
            logIn(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        ActivityResolver.findMainActivity(this)?.removeListener(this)
    }

    override fun refreshViews() {
        updateViews()
    }

    override fun trackScreen() {
        SupercellId.sharedServices.analytics.trackScreen("Log In Progress Step 3")
    }

    private fun updateViews() {
        // Load-game mode shows only the subtitle, while connect-game mode hides it and shows the
        // game account block and the info text instead.
        view?.findViewById<TextView?>(R.id.subtitleTextView)?.visibility = if (isLoadGame()) View.VISIBLE else View.GONE
        view?.findViewById<LinearLayout?>(R.id.gameAccountContainer)?.visibility = if (isLoadGame()) View.GONE else View.VISIBLE
        view?.findViewById<TextView?>(R.id.infoTextView)?.visibility = if (isLoadGame()) View.GONE else View.VISIBLE

        if (isLoadGame()) {
            view?.findViewById<ImageView>(R.id.illustrationImageView)?.let { LocalizedText.setImage(it, "login_confirm_load_game_illustration.png") }
            view?.findViewById<TextView>(R.id.titleTextView)?.let { LocalizedText.setText(it, "log_in_load_game_heading") }
            view?.findViewById<TextView>(R.id.subtitleTextView)?.let { LocalizedText.setText(it, "log_in_load_game_description") }
            view?.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)?.let { LocalizedText.setText(it, "log_in_load_game_btn_cancel") }
            view?.findViewById<WidthAdjustingMultilineButton>(R.id.okButton)?.let { LocalizedText.setText(it, "log_in_load_game_btn_confirm") }
        } else {
            val connectedSystem = connectedSystem()
            // Without a connected system, the configured game is used.
            val game = connectedSystem?.game ?: SupercellId.sharedServices.config.game
            // The nickname falls back to the configured one, but levels have no fallback, so
            // without a connected system the level label is always hidden.
            val nickname = connectedSystem?.nickname ?: SupercellId.sharedServices.config.gameAccountNickname
            val level = connectedSystem?.levels

            view?.findViewById<ImageView>(R.id.illustrationImageView)?.let { LocalizedText.setImage(it, "login_confirm_connect_game_illustration.png") }
            view?.findViewById<TextView>(R.id.titleTextView)?.let { LocalizedText.setText(it, "log_in_connect_game_heading") }
            // Resource keys are built from the game value, so a game "xy" loads "AppIcon_xy.png"
            // and the text "game_name_xy".
            view?.findViewById<ImageView>(R.id.systemImageView)?.let { LocalizedText.setImage(it, "AppIcon_$game.png") }
            view?.findViewById<TextView>(R.id.systemNameLabel)?.let { LocalizedText.setText(it, "game_name_$game") }
            view?.findViewById<TextView>(R.id.systemNicknameLabel)?.text = nickname
            view?.findViewById<TextView>(R.id.systemNicknameLabel)?.visibility = if (nickname.isBlank()) View.GONE else View.VISIBLE
            // A level is shown only next to a visible nickname, so a blank nickname hides the
            // level even when levels exist.
            if (!nickname.isBlank() && level != null) {
                // Levels become 1-based string keys for the localized text, so levels [12, 3] give
                // the map {"1" to 12, "2" to 3}.
                val levelMap = level.mapIndexed { index, value -> (index + 1).toString() to value }.toMap()
                view?.findViewById<TextView>(R.id.systemLevelLabel)?.let { LocalizedText.setText(it, "player_level_info_$game", levelMap) }
                view?.findViewById<TextView>(R.id.systemLevelLabel)?.visibility = View.VISIBLE
            } else {
                // The label is cleared through LocalizedText and also directly, so no level from
                // an earlier update stays in it.
                view?.findViewById<TextView?>(R.id.systemLevelLabel)?.let { LocalizedText.clear(it) }
                view?.findViewById<TextView?>(R.id.systemLevelLabel)?.text = null
                view?.findViewById<TextView?>(R.id.systemLevelLabel)?.visibility = View.GONE
            }
            // Email wins over phone, and the phone is shown only when email is null, in display
            // format; if both are null the label is left empty.
            view?.findViewById<TextView>(R.id.contactDetailLabel)?.text = email() ?: phone()?.let { PhoneNumbers.formatForDisplay(it) }
            // The info text follows the same choice, using the phone wording only when there is no
            // email.
            view?.findViewById<TextView>(R.id.infoTextView)?.let { LocalizedText.setText(it, if (email() != null) "log_in_connect_game_label" else "log_in_connect_game_label_phone") }
            view?.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)?.let { LocalizedText.setText(it, "log_in_connect_game_btn_cancel") }
            view?.findViewById<WidthAdjustingMultilineButton>(R.id.okButton)?.let { LocalizedText.setText(it, "log_in_connect_game_btn_confirm") }
        }
    }

    /**
     * This runs for every dismissed dialog, including the error dialog shown by logIn, so the user
     * can retry after a failure.
     */
    override fun onDialogDismissed(dialog: AlertDialogFragment) {
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = true
    }

    companion object {
        /**
         * The callbacks get the page from subscribeOnUi instead of capturing the fragment, so each
         * one uses the page passed in at delivery time.
         */
        fun logIn(fragment: LoginConfirmFragment) {
            val email = fragment.email()
            val phone = fragment.phone()
            // A missing flow or PIN is sent as an empty string instead of stopping the request.
            val pinCode = fragment.flowFragment()?.pinCode ?: ""
            SupercellId.sharedServices.gameAccountApi.confirmLoginPin(email, phone, pinCode, fragment.isForcedLogin()).subscribeOnUi(fragment,
                    { page, key ->
                        if (page.isLoadGame() || key !is ScidToken.BoundScidToken) {
                            // Load-game mode loads directly with the login key; otherwise the
                            // account is bound first with the server's bind token.
                            loadAccount(page, key.scid)
                        } else {
                            // A bound token in connect-game mode is first bound with its bind
                            // token and scid; loading then waits for the bind result.
                            bindAccount(page, key.bindToken, key.scid)
                        }
                    },
                    { page, error -> ActivityResolver.findMainActivity(page)?.showException(error) })
        }

        /**
         * Hands the key, contact details and remember flag to SupercellId and then dismisses its
         * UI; it ends both the direct path and the bind path.
         */
        fun loadAccount(fragment: LoginConfirmFragment, key: String) {
            SupercellId.loadAccount(fragment.email(), fragment.phone(), key, fragment.rememberAccount())
            SupercellId.dismiss()
        }

        /**
         * The bind result is the account key that is then loaded; failures go to the main
         * activity's showException, as in logIn.
         */
        fun bindAccount(fragment: LoginConfirmFragment, bindToken: String, key: String) {
            SupercellId.bindAccount(bindToken, key, fragment.email(), fragment.phone(), fragment.rememberAccount()).subscribeOnUi(fragment,
                    { page, accountKey -> loadAccount(page, accountKey) },
                    { page, error -> ActivityResolver.findMainActivity(page)?.showException(error) })
        }
    }
}
