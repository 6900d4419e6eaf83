/*
 * Final page of the young player registration flow. It inflates the done layout, connects its OK
 * button to DoneOkClickListener and reports itself to analytics as the third progress step.
 */
package com.sellerex.id.ui.youngplayer.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.sellerex.id.R
import com.sellerex.id.SupercellId

class YoungPlayerRegisterDonePageFragment : RegisterPageFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_young_player_register_done_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Once the listener has found a main activity, it disables this button, so repeated taps
        // do not enter the profile state again.
        requireView().findViewById<Button>(R.id.okButton).setOnClickListener(DoneOkClickListener(this))
    }

    override fun trackScreen() {
        SupercellId.sharedServices.analytics.trackScreen("Register Progress Step 3")
    }
}
