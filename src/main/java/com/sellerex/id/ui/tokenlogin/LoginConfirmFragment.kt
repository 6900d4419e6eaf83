/*
 * Runs the confirm step of a token login: OK posts the flow's token to tokenLogin.confirm and acts
 * on the parsed ScidToken. Email, phone, bound flag and connected system come from the parent flow
 * through TokenLoginChildFragment getters, and the page redraws whenever the flow's loginState
 * notifies it. An unbound token loads the account and dismisses; a bound one binds first and
 * advances the flow only after the bind succeeds. A tap on either button disables both until
 * onDialogDismissed turns them back on.
 */
package com.sellerex.id.ui.tokenlogin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.api.ApiRequests
import com.sellerex.id.api.HandleResponseDataFn
import com.sellerex.id.api.ScidTokenParseFn
import com.sellerex.id.model.ScidToken
import com.sellerex.id.ui.ActivityResolver
import com.sellerex.id.ui.AlertDialogFragment
import com.sellerex.id.ui.DialogCallback
import com.sellerex.id.ui.localization.LocalizedText
import com.sellerex.id.util.PhoneNumbers
import com.sellerex.id.util.map
import com.sellerex.id.util.subscribeOnUi
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.util.Observable
import java.util.Observer

internal class LoginConfirmFragment : TokenLoginChildFragment(), DialogCallback, Observer {
    companion object {
        /**
         * Kept in the companion and given the page as an argument, so the request chain is built
         * without a receiver.
         */
        private fun confirmLogin(page: LoginConfirmFragment) {
            val loginFlow = page.flowFragment()
            // With no parent flow or no token, the request still goes out, with an empty
            // scid_token.
            val token = loginFlow?.scidToken ?: ""

            // The reply passes through HandleResponseDataFn, then ScidTokenParseFn, so the success
            // callback receives a ScidToken; subtypes other than unbound and bound are ignored.
            val req = ApiRequests.post(
                SupercellId.sharedServices.gameAccountApi,
                "/api/account/tokenLogin.confirm",
                mapOf("scid_token" to token)
            )

            // The callbacks receive the page as loginPage instead of capturing it.
            req.map(HandleResponseDataFn(SupercellId.sharedServices.gameAccountApi))
                .map(ScidTokenParseFn(ScidToken))
                .subscribeOnUi(
                page,
                { loginPage, confirmedToken ->
                    when (confirmedToken) {
                        is ScidToken.UnboundScidToken -> loginPage.loadAccountAndDismiss(confirmedToken.scid)
                        is ScidToken.BoundScidToken -> loginPage.bindAccountAndLogin(
                            confirmedToken.bindToken,
                            confirmedToken.scid
                        )

                        else -> Unit
                    }
                },
                { loginPage, exception ->
                    val activity = ActivityResolver.findMainActivity(loginPage)

                    if (activity != null)
                        activity.showException(exception)
                })
        }
    }

    /**
     * Uses the scid returned by confirm, not the token that was sent, and calls
     * SupercellId.dismiss as soon as loadAccount returns, without waiting on any result.
     */
    private fun loadAccountAndDismiss(confirmedScid: String) {
        SupercellId.loadAccount(
            email,
            phoneNumber,
            confirmedScid,
            true
        )
        SupercellId.dismiss()
    }

    /**
     * The flow advances only once the bind request succeeds; if the page has lost its parent flow
     * by then, nothing happens.
     */
    private fun bindAccountAndLogin(bindToken: String, confirmedScid: String) {
        val req = SupercellId.bindAccount(
            bindToken,
            confirmedScid,
            email,
            phoneNumber,
            true
        )

        req.subscribeOnUi(
            this,
            { loginPage, _ ->
                loginPage.flowFragment()?.proceedToNextStep()
            },
            { loginPage, exception ->
                val activity = ActivityResolver.findMainActivity(loginPage)
                if (activity != null)
                    activity.showException(exception)
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_login_confirm_page,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with removeListener in onDestroyView; the page is a DialogCallback, and its
        // onDialogDismissed re-enables the buttons.
        ActivityResolver.findMainActivity(this)?.addListener(this)

        // Draws from the current flow state first, because update runs only on later
        // notifications.
        refreshViews()

        (findCachedView(R.id.cancelButton) as WidthAdjustingMultilineButton).setOnClickListener {
            (findCachedView(R.id.okButton) as WidthAdjustingMultilineButton).isEnabled = false
            (findCachedView(R.id.cancelButton) as WidthAdjustingMultilineButton).isEnabled = false
            // Both buttons are disabled before going back, so a second tap cannot fire either
            // action.
            ActivityResolver.findMainActivity(this)?.handleBack()
        }

        (findCachedView(R.id.okButton) as WidthAdjustingMultilineButton).setOnClickListener {
            (findCachedView(R.id.okButton) as WidthAdjustingMultilineButton).isEnabled = false
            (findCachedView(R.id.cancelButton) as WidthAdjustingMultilineButton).isEnabled = false

            // Disabling first stops a double tap from sending two confirm requests.
            confirmLogin(this)
        }

        // FlowStateUpdateHandler calls notifyObservers after copying bound and system, which
        // reaches update and redraws this page.
        flowFragment()?.loginState?.addObserver(this)
    }

    override fun onDestroyView() {
        // Stops observing before the view is torn down, so a later notify does not redraw a dead
        // view.
        flowFragment()?.loginState?.deleteObserver(this)
        super.onDestroyView()
        ActivityResolver.findMainActivity(this)?.removeListener(this)
        // super.onDestroyView also calls this overridden clearViewCache, so the cache is already
        // empty here.
        clearViewCache()
    }

    override fun trackScreen() {
        SupercellId.sharedServices.analytics.trackScreen("Token Log In Progress Step Confirm")
    }

    /**
     * Whatever the observable or argument, any notification redraws the whole page.
     */
    override fun update(observable: Observable?, arg: Any?) {
        refreshViews()
    }

    /**
     * Bound flows (isLoadingGame) get the load-game texts and subtitle; others get the
     * connect-game account card and info text. Every lookup is null-safe, so calls made while
     * there is no view do nothing.
     */
    override fun refreshViews() {
        findCachedView(R.id.subtitleTextView)?.visibility =
            if (isLoadingGame) View.VISIBLE else View.GONE
        findCachedView(R.id.gameAccountContainer)?.visibility =
            if (isLoadingGame) View.GONE else View.VISIBLE
        findCachedView(R.id.infoTextView)?.visibility =
            if (isLoadingGame) View.GONE else View.VISIBLE

        if (isLoadingGame) {
            (findCachedView(R.id.illustrationImageView) as ImageView?)?.let {
                LocalizedText.setImage(it, "login_confirm_load_game_illustration.png")
            }
            (findCachedView(R.id.titleTextView) as TextView?)?.let {
                LocalizedText.setText(it, "log_in_load_game_heading")
            }
            (findCachedView(R.id.subtitleTextView) as TextView?)?.let {
                LocalizedText.setText(it, "log_in_load_game_description")
            }
            (findCachedView(R.id.cancelButton) as WidthAdjustingMultilineButton?)?.let {
                LocalizedText.setText(it, "log_in_load_game_btn_cancel")
            }
            (findCachedView(R.id.okButton) as WidthAdjustingMultilineButton?)?.let {
                LocalizedText.setText(it, "log_in_load_game_btn_confirm")
            }

            return
        }

        val system = connectedSystem
        // The connected system's game key wins over the configured game; it picks the icon and the
        // level text.
        val gameName = system?.game ?: SupercellId.sharedServices.config.game

        (findCachedView(R.id.illustrationImageView) as ImageView?)?.let {
            LocalizedText.setImage(it, "login_confirm_connect_game_illustration.png")
        }
        (findCachedView(R.id.titleTextView) as TextView?)?.let {
            LocalizedText.setText(it, "log_in_connect_game_heading")
        }
        (findCachedView(R.id.systemImageView) as ImageView?)?.let {
            LocalizedText.setImage(it, "AppIcon_${gameName}.png")
        }
        (findCachedView(R.id.systemNameLabel) as TextView?)?.let {
            // The name label always uses the configured name key, even when the connected system
            // reports another game.
            LocalizedText.setText(it, SupercellId.sharedServices.config.gameLocalizedNameKey)
        }

        val gameAccountName = connectedSystem?.nickname ?: SupercellId.sharedServices.config.gameAccountNickname

        (findCachedView(R.id.systemNicknameLabel) as TextView?)?.text = gameAccountName
        findCachedView(R.id.systemNicknameLabel)?.visibility =
            if (gameAccountName.isBlank()) View.GONE else View.VISIBLE

        val playerLevels = connectedSystem?.levels
        // Levels appear only with a non-blank nickname and a non-null list; otherwise the label is
        // cleared and hidden.
        if (!gameAccountName.isBlank() && playerLevels != null) {
            // Level values are passed to the text as numbered parameters starting at "1"
            val params = playerLevels.mapIndexed { index, level -> (index + 1).toString() to level }.toMap()
            (findCachedView(R.id.systemLevelLabel) as TextView?)?.let {
                // Levels [12, 3] become {"1" to 12, "2" to 3} for the game's player_level_info
                // text.
                LocalizedText.setText(it, "player_level_info_$gameName", params)
            }
            findCachedView(R.id.systemLevelLabel)?.visibility = View.VISIBLE
        } else {
            (findCachedView(R.id.systemLevelLabel) as TextView?)?.let { LocalizedText.clear(it) }
            (findCachedView(R.id.systemLevelLabel) as TextView?)?.text = null
            findCachedView(R.id.systemLevelLabel)?.visibility = View.GONE
        }

        (findCachedView(R.id.contactDetailLabel) as TextView?)?.text =
            email ?: phoneNumber?.let { PhoneNumbers.formatForDisplay(it) }
        (findCachedView(R.id.infoTextView) as TextView?)?.let {
            // Email takes priority: when an email is present both labels use it, and the phone is
            // formatted for display only when email is null.
            LocalizedText.setText(
                it,
                if (email != null) "log_in_connect_game_label" else "log_in_connect_game_label_phone"
            )
        }

        (findCachedView(R.id.cancelButton) as WidthAdjustingMultilineButton?)?.let {
            LocalizedText.setText(it, "log_in_connect_game_btn_cancel")
        }
        (findCachedView(R.id.okButton) as WidthAdjustingMultilineButton?)?.let {
            LocalizedText.setText(it, "log_in_connect_game_btn_confirm")
        }
    }

    /**
     * Turns both buttons back on after any dialog closes, so the user can act again.
     */
    override fun onDialogDismissed(dialog: AlertDialogFragment) {
        (findCachedView(R.id.okButton) as WidthAdjustingMultilineButton).isEnabled = true
        (findCachedView(R.id.cancelButton) as WidthAdjustingMultilineButton).isEnabled = true
    }

    /**
     * Own per-page cache keyed by view id, separate from the one in TokenLoginChildFragment.
     */
    private val viewCache: MutableMap<Int, View?> = HashMap()

    override fun findCachedView(viewId: Int): View? {
        // getOrPut treats a stored null as missing and searches again; with no view, return null
        // exits without caching anything.
        return viewCache.getOrPut(viewId) { (view ?: return null).findViewById<View>(viewId) }
    }

    override fun clearViewCache() {
        viewCache.clear()
    }
}
