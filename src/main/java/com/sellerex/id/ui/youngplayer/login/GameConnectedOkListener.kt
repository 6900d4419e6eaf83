/*
 * Handles OK on the game-connected page. It disables the button against repeat taps, then enters
 * the profile state. If no main activity is found, nothing changes.
 */
package com.sellerex.id.ui.youngplayer.login

import android.view.View
import android.widget.Button
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ActivityResolver

internal class GameConnectedOkListener(private val owner: GameConnectedPageFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        ActivityResolver.findMainActivity(owner)?.also {
            owner.requireView().findViewById<Button>(R.id.okButton).isEnabled = false

            SupercellId.enterProfileState(it)
        }
    }
}
