/*
 * Handles OK on the registration PIN page. Both buttons are disabled before
 * PinEntryFragment.submitPin runs, so repeated taps cannot start a second submission while one is
 * in flight.
 */
package com.sellerex.id.ui.youngplayer.register

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class PinOkClickListener(private val fragment: PinEntryFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // These stay disabled until onDialogDismissed re-enables them.
        fragment.requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
        fragment.requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
        PinEntryFragment.submitPin(fragment)
    }
}
