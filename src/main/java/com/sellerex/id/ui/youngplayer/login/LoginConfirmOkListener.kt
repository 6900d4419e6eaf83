package com.sellerex.id.ui.youngplayer.login

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class LoginConfirmOkListener(private val page: LoginConfirmPageFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Both buttons stay disabled while the login runs; dismissing an error dialog re-enables
        // them.
        page.requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
        page.requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false

        LoginConfirmPageFragment.startLogin(page)
    }
}
