/*
 * Cancel handler for registration pages. It disables both buttons, clears the pending registration
 * and then hands navigation to the main activity's back handling.
 */
package com.sellerex.id.ui.youngplayer.register

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.findMainActivity
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class RegisterCancelClickListener(private val fragment: RegisterPageFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
        fragment.requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
        SupercellId.clearPendingRegistration()
        // If no main activity is found, the buttons stay disabled and the page remains.
        fragment.findMainActivity()?.handleBack()
    }
}
