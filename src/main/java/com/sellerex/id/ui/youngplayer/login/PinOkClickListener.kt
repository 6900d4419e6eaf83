package com.sellerex.id.ui.youngplayer.login

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class PinOkClickListener(private val fragment: YoungPlayerLoginPinPageFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // Disabling both buttons before submitting keeps further taps from starting a second
        // attempt.
        fragment.requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
        fragment.requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
        YoungPlayerLoginPinPageFragment.submitPin(fragment)
    }
}
