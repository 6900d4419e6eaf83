/*
 * Pushes a new InviteFriendsFragment entry on the main activity's back stack on each click;
 * without a main activity the click does nothing.
 */
package com.sellerex.id.ui.profile

import android.view.View
import com.sellerex.id.ui.ActivityResolver
import com.sellerex.id.ui.invitefriends.InviteFriendsFragment

/**
 * Opens the add-friends screen (the player's own code).
 */
internal class AddFriendsButtonClickListener(private val fragment: ProfileFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        ActivityResolver.findMainActivity(fragment)?.pushEntry(InviteFriendsFragment.BackStackEntry())
    }
}
