package com.sellerex.id.ui.youngplayer.login

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.findMainActivity
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class LoginCancelClickListener(private val fragment: BaseLoginPageFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // Both buttons are disabled first, so a second tap cannot repeat the cancel while back
        // navigation runs.
        fragment.requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
        fragment.requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
        SupercellId.clearPendingLogin()
        fragment.findMainActivity()?.handleBack()
    }
}
