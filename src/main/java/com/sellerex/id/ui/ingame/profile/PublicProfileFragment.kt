package com.sellerex.id.ui.ingame.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BackStackHelper
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.profile.ProfileFragment

/**
 * Body of PublicProfileEntry: once shown, the stack goes back to the profile and the player-profile
 * dialog opens over it, as a received friend request does in the in-game friends list.
 */
class PublicProfileFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return FrameLayout(inflater.context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val entry = BackStackHelper.entryOf<PublicProfileEntry>(this) ?: return
        // Posted, so the back stack is not changed while it is adding this fragment.
        view.post {
            findActivity()?.apply {
                popAll(BackStack.Transition.None)
                showDialog(ProfileFragment.dialogFragment(
                        scid = entry.scid,
                        name = entry.name,
                        avatar = entry.avatarUrl,
                        playing = false))
            }
        }
    }
}
