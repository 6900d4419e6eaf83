/*
 * Error callback that shows an exception on the main activity of a PIN page fragment. If the
 * weakly held fragment is gone or has no main activity, nothing happens.
 */
package com.sellerex.id.ui.youngplayer.login

import com.sellerex.id.ui.findMainActivity
import java.lang.ref.WeakReference

internal class LoginErrorHandler(private val fragmentRef: WeakReference<YoungPlayerLoginPinPageFragment>) : (Exception) -> Unit {
    override fun invoke(e: Exception) {
        val fragment = fragmentRef.get() ?: return
        fragment.findMainActivity()?.showException(e)
    }
}
