/*
 * Pushes the entry from the main activity's createLoginEntry. If no main activity is found, a
 * click does nothing.
 */
package com.sellerex.id.ui.authentication

import android.view.View
import com.sellerex.id.ui.ActivityResolver

internal class LoginClickListener(private val fragment: AuthenticationFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        ActivityResolver.findMainActivity(fragment)?.let { it.pushEntry(it.createLoginEntry()) }
    }
}
