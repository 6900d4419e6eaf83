/*
 * Handles OK on the intro page. It disables both OK and cancel so neither can fire twice, then
 * asks the parent flow to move on to the next step.
 */
package com.sellerex.id.ui.youngplayer.login

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class IntroOkListener(private val owner: IntroPageFragment): View.OnClickListener {
    override fun onClick(view: View?) {
        owner.requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
        owner.requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false

        owner.loginFlowFragment?.proceedToNextStep()
    }
}
