/*
 * Change callback for a PIN entry view. Each time it is called, it enables the fragment's OK
 * button if the PIN is complete and disables it if not.
 */
package com.sellerex.id.ui.youngplayer.login

import androidx.fragment.app.Fragment
import com.sellerex.id.R
import com.sellerex.id.util.isButtonEnabled
import com.sellerex.id.view.PinEntryView
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class PinEntryChangeListener(private val fragment: Fragment) : (PinEntryView, CharSequence) -> Unit {
    override fun invoke(pinEditText: PinEntryView, charSequence: CharSequence) {
        fragment.requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isButtonEnabled = pinEditText.isComplete()
    }
}
