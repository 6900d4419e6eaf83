package com.sellerex.id.ui.youngplayer.login

import android.view.View
import com.sellerex.id.ui.ActivityResolver

/**
 * Cancel on the confirm page goes back.
 */
internal class LoginConfirmCancelListener(private val page: LoginConfirmPageFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        ActivityResolver.findMainActivity(page)?.handleBack()
    }
}
