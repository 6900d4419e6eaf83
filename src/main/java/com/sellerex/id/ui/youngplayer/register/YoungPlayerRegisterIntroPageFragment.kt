/*
 * First page of the young player registration flow. It inflates the intro layout and connects the
 * cancel and OK buttons to handlers that disable both buttons before acting. It also sets the
 * subtitle from a localization key and makes the trusted adult info text an underlined, clickable
 * link. It reports itself to analytics as the start of registration progress.
 */
package com.sellerex.id.ui.youngplayer.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.localization.setLocalizedText
import com.sellerex.id.view.WidthAdjustingMultilineButton

class YoungPlayerRegisterIntroPageFragment : RegisterPageFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_young_player_register_intro_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener(RegisterCancelClickListener(this))
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener(IntroOkClickListener(this))

        requireView().findViewById<TextView>(R.id.subtitleTextView).setLocalizedText("young_player_register_start_description")

        val trustedAdultInfoTextView = requireView().findViewById<TextView>(R.id.trustedAdultInfoTextView)
        // The paint flag underlines the whole text without changing its content.
        trustedAdultInfoTextView.paint.isUnderlineText = true
        requireView().findViewById<TextView>(R.id.trustedAdultInfoTextView).setOnClickListener(TrustedAdultInfoClickListener(this))
    }

    override fun trackScreen() {
        SupercellId.sharedServices.analytics.trackScreen("Register Progress Step Start")
    }
}
