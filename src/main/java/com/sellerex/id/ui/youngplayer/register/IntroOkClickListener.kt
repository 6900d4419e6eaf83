/*
 * Click handler for the intro page's OK button. It disables both the OK and cancel buttons, then
 * asks the parent registration flow to advance one step.
 */
package com.sellerex.id.ui.youngplayer.register

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class IntroOkClickListener(private val fragment: YoungPlayerRegisterIntroPageFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
        fragment.requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
        // If the page has no registration flow fragment as its parent, this does nothing and both
        // buttons stay disabled.
        fragment.flowFragment?.proceedToNextStep()
    }
}
