/*
 * Disables the OK button before dismissing the dialog, so a second tap during the dismissal does
 * not reach this listener again.
 */
package com.sellerex.id.ui

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class ErrorOkClickListener(private val dialog: ErrorDialogFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.requireView()
            .findViewById<WidthAdjustingMultilineButton>(R.id.errorOkButton).isEnabled = false
        dialog.dismiss()
    }
}
