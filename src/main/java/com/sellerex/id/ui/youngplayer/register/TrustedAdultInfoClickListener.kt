/*
 * Click handler for the intro page's trusted adult info link. It records a button tap in analytics
 * first, then shows an alert built from heading, description and button text keys.
 */
package com.sellerex.id.ui.youngplayer.register

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.tracking.button.ButtonId
import com.sellerex.id.ui.findMainActivity

internal class TrustedAdultInfoClickListener(private val fragment: YoungPlayerRegisterIntroPageFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        SupercellId.sharedServices.analytics.trackButton(ButtonId.BUTTON_01)
        fragment.findMainActivity()?.showAlert("trusted_adult_info_heading", "trusted_adult_info_description", "trusted_adult_info_btn")
    }
}
