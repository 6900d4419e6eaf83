/*
 * Click handler for the registration done page. It disables the OK button, then calls
 * enterProfileState with the main activity.
 */
package com.sellerex.id.ui.youngplayer.register

import android.view.View
import android.widget.Button
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.findMainActivity

internal class DoneOkClickListener(private val fragment: YoungPlayerRegisterDonePageFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // With no main activity the click does nothing, and the button stays enabled.
        val mainActivity = fragment.findMainActivity() ?: return
        fragment.requireView().findViewById<Button>(R.id.okButton).isEnabled = false

        SupercellId.enterProfileState(mainActivity)
    }
}
