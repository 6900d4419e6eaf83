/*
 * Handles the OK tap on the game-connected page: once a main activity is found, it disables the OK
 * button and moves that activity into the profile state; otherwise the tap does nothing.
 */
package com.sellerex.id.ui.tokenlogin

import android.view.View
import android.widget.Button
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ActivityResolver

internal class OkClickListener(private val fragment: GameConnectedFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        ActivityResolver.findMainActivity(fragment)?.run {
            fragment.view?.findViewById<Button>(R.id.okButton)?.isEnabled = false
            SupercellId.enterProfileState(this)
        }
    }
}
