/*
 * Shows the confirm page of the young-player login in one of two layouts. When a game is already
 * connected, it offers to load that game's account. Otherwise, it shows the game account and email
 * that are about to be linked. While its view exists, the page is registered with the main
 * activity as a dialog callback, rebuilds its layout on refreshViews, and re-enables its buttons
 * when a dialog closes. The companion functions confirm the login PIN and then load or bind the
 * account, sending each result to the success and error handlers.
 */
package com.sellerex.id.ui.youngplayer.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ActivityResolver
import com.sellerex.id.ui.AlertDialogFragment
import com.sellerex.id.ui.DialogCallback
import com.sellerex.id.ui.localization.LocalizedText
import com.sellerex.id.util.subscribeOnUi
import com.sellerex.id.view.WidthAdjustingMultilineButton

/**
 * Registered as a DialogCallback with the main activity, this page re-enables both buttons
 * whenever a dialog is dismissed.
 */
internal class LoginConfirmPageFragment : BaseLoginPageFragment(), DialogCallback {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login_confirm_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This pairs with the removal in onDestroyView, so the activity stops calling this page
        // once its view is destroyed.
        ActivityResolver.findMainActivity(this)?.addListener(this)

        updateLayout()

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener(LoginConfirmCancelListener(this))
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener(LoginConfirmOkListener(this))
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Mirrors the addListener call in onViewCreated; when no main activity is found, both
        // calls are skipped.
        ActivityResolver.findMainActivity(this)?.removeListener(this)
    }

    /**
     * Rebuilds the layout from current flow state, so a change in connection status switches
     * between the load-game and connect-game layouts.
     */
    override fun refreshViews() {
        updateLayout()
    }

    /**
     * This uses requireView, so it must run only while the view exists; registration from
     * onViewCreated to onDestroyView covers that span.
     */
    override fun onDialogDismissed(dialog: AlertDialogFragment) {
        with(requireView()) {
            findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = true
            findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = true
        }
    }

    override fun trackScreen() {
        SupercellId.sharedServices.analytics.trackScreen("Young Player Log In Progress Step 3")
    }

    // Views may already be gone when this runs, so every lookup is null-safe.
    private fun updateLayout() {
        // The subtitle shows only in the load-game layout, while the game account block and the
        // info text show only in the connect-game layout, so exactly one set is visible.
        view?.findViewById<TextView?>(R.id.subtitleTextView)?.visibility = if (isGameConnected) View.VISIBLE else View.GONE

        view?.findViewById<LinearLayout?>(R.id.gameAccountContainer)?.visibility = if (isGameConnected) View.GONE else View.VISIBLE
        view?.findViewById<TextView?>(R.id.infoTextView)?.visibility = if (isGameConnected) View.GONE else View.VISIBLE

        // isGameConnected is read from the parent on each call; with no parent flow it is false,
        // and the connect-game layout is shown.
        if (isGameConnected) {
            view?.findViewById<ImageView?>(R.id.illustrationImageView)?.also {
                LocalizedText.setImage(it, "login_confirm_load_game_illustration.png")
            }

            view?.findViewById<TextView?>(R.id.titleTextView)?.also {
                LocalizedText.setText(it, "young_player_log_in_load_game_heading")
            }

            view?.findViewById<TextView?>(R.id.subtitleTextView)?.also {
                LocalizedText.setText(it, "young_player_log_in_load_game_description")
            }

            view?.findViewById<WidthAdjustingMultilineButton?>(R.id.cancelButton)?.also {
                LocalizedText.setText(it, "young_player_log_in_load_game_btn_cancel")
            }

            view?.findViewById<WidthAdjustingMultilineButton?>(R.id.okButton)?.also {
                LocalizedText.setText(it, "young_player_log_in_load_game_btn_confirm")
            }
        } else {
            // The game name and nickname fall back to the shared config when the flow has no
            // connected system, the same way the game-connected page does.
            val gameName = connectedSystem?.game ?: SupercellId.sharedServices.config.game

            view?.findViewById<ImageView?>(R.id.illustrationImageView)?.also {
                LocalizedText.setImage(it, "login_confirm_connect_game_illustration.png")
            }

            view?.findViewById<TextView?>(R.id.titleTextView)?.also {
                LocalizedText.setText(it, "young_player_log_in_connect_game_heading")
            }

            view?.findViewById<ImageView?>(R.id.systemImageView)?.also {
                LocalizedText.setImage(it, "AppIcon_" + gameName + ".png")
            }

            view?.findViewById<TextView?>(R.id.systemNameLabel)?.also {
                LocalizedText.setText(it, SupercellId.sharedServices.config.gameLocalizedNameKey)
            }

            val nickname = (connectedSystem?.nickname ?: SupercellId.sharedServices.config.gameAccountNickname)

            view?.findViewById<TextView?>(R.id.systemNicknameLabel)?.also {
                it.text = nickname
            }

            view?.findViewById<TextView?>(R.id.systemNicknameLabel)?.visibility = if (nickname.isBlank()) View.GONE else View.VISIBLE

            val levels = connectedSystem?.levels
            // Levels need both a nickname and a level list. Positions become 1-based keys, so a
            // two-level list fills the placeholders "1" and "2".
            if (!nickname.isBlank() && levels != null) {
                val args = levels.mapIndexed { i, value ->
                    (i + 1).toString() to value
                }.toMap()

                view?.findViewById<TextView?>(R.id.systemLevelLabel)?.also {
                    LocalizedText.setText(it, "player_level_info_$gameName", args)
                }

                view?.findViewById<TextView?>(R.id.systemLevelLabel)?.visibility = View.VISIBLE
            } else {
                // Clearing and hiding the label leaves no level text from an earlier pass, since
                // updateLayout runs again on each refreshViews.
                view?.findViewById<TextView?>(R.id.systemLevelLabel)?.also {
                    LocalizedText.clear(it)
                }

                view?.findViewById<TextView?>(R.id.systemLevelLabel)?.text = null
                view?.findViewById<TextView?>(R.id.systemLevelLabel)?.visibility = View.GONE
            }

            // A null email leaves the contact label empty.
            view?.findViewById<TextView?>(R.id.contactDetailLabel)?.also {
                it.text = email
            }

            view?.findViewById<TextView?>(R.id.infoTextView)?.also {
                LocalizedText.setText(it, "young_player_log_in_connect_game_label")
            }

            view?.findViewById<WidthAdjustingMultilineButton?>(R.id.cancelButton)?.also {
                LocalizedText.setText(it, "young_player_log_in_connect_game_btn_cancel")
            }

            view?.findViewById<WidthAdjustingMultilineButton?>(R.id.okButton)?.also {
                LocalizedText.setText(it, "young_player_log_in_connect_game_btn_confirm")
            }
        }
    }

    companion object {
        /**
         * Sends the flow's email and login token for confirmation. A missing token is sent as an
         * empty string, and bindToExisting carries the flow's pending-login state.
         */
        fun startLogin(fragment: LoginConfirmPageFragment) {
            val email = fragment.email
            val pendingToken = fragment.loginFlowFragment?.loginToken ?: ""
            val bindToExisting = fragment.isLoginPending

            // The outcome goes to LoginSuccessHandler or ConfirmPageErrorHandler, with this
            // fragment as the observing owner.
            SupercellId.sharedServices.gameAccountApi.confirmLoginPin(email, null, pendingToken, bindToExisting).subscribeOnUi(
                    fragment,
                    LoginSuccessHandler,
                    ConfirmPageErrorHandler)
        }

        fun loadAccount(fragment: LoginConfirmPageFragment, scidToken: String) {
            // Loads the account with the confirmed token and the user's remember choice, then
            // calls dismiss right away; nothing here observes a result from loadAccount.
            SupercellId.loadAccount(fragment.email, null, scidToken, fragment.shouldRemember)
            SupercellId.dismiss()
        }

        /**
         * Binding uses the same email and remember choice as loading. The result goes to
         * BindSuccessHandler or ConfirmPageErrorHandler.
         */
        fun bindAccount(fragment: LoginConfirmPageFragment, bindToken: String, scidToken: String) {
            SupercellId.bindAccount(bindToken, scidToken, fragment.email, null, fragment.shouldRemember).subscribeOnUi(
                    fragment,
                    BindSuccessHandler,
                    ConfirmPageErrorHandler)
        }
    }
}
