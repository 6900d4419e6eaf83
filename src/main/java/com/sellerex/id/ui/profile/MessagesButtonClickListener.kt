package com.sellerex.id.ui.profile

import android.view.View
import com.sellerex.id.ui.ActivityResolver
import com.sellerex.id.ui.messages.MessagesFragment

/**
 * Opens the messages (received friend requests) on top of the profile.
 */
internal class MessagesButtonClickListener(private val fragment: ProfileFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        ActivityResolver.findMainActivity(fragment)?.pushEntry(MessagesFragment.BackStackEntry())
    }
}
