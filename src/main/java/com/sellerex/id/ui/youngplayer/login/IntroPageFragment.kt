/*
 * Serves as the intro page of the young-player login flow and shows a localized description.
 * Cancel drops the pending login and goes back through LoginCancelListener. OK advances the flow
 * through IntroOkListener.
 */
package com.sellerex.id.ui.youngplayer.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.localization.LocalizedText
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class IntroPageFragment : BaseLoginPageFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_young_player_login_intro_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both listeners look up the buttons through requireView, so they must be attached only
        // after the view exists, as they are here in onViewCreated.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener(LoginCancelListener(this))
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener(IntroOkListener(this))

        requireView().findViewById<TextView>(R.id.subtitleTextView).also {
            LocalizedText.setText(it, "young_player_log_in_intro_description")
        }
    }

    /**
     * Gives the screen name this page reports to analytics.
     */
    override fun trackScreen() {
        SupercellId.sharedServices.analytics.trackScreen("Young Player Log In Progress Step Intro")
    }
}
