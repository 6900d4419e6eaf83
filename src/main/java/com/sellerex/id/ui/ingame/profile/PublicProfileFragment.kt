package com.sellerex.id.ui.ingame.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IngameFriendProfile
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BackStackHelper
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.util.map
import com.sellerex.id.util.onError
import com.sellerex.id.util.onSuccess
import org.json.JSONArray

/**
 * Body of PublicProfileEntry: once shown, the stack goes back to the profile and the player-profile
 * dialog opens over it, as a received friend request does in the in-game friends list. A player
 * known by ID alone is looked up first; a failed lookup shows the error.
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
            val activity = findActivity() ?: return@post
            activity.popAll(BackStack.Transition.None)
            val show = { name: String?, avatar: String? ->
                activity.showDialog(ProfileFragment.dialogFragment(scid = entry.scid, name = name, avatar = avatar, playing = false))
            }
            if (entry.name != null) {
                show(entry.name, entry.avatarUrl)
            } else {
                // Only the ID was given (SupercellId.presentPublicProfile): the server has its name and picture.
                val api = SupercellId.sharedServices.socialApiClient
                api.request("/api/profiles.list", mapOf("scids" to JSONArray(listOf(entry.scid)).toString()))
                        .map { IngameFriendProfile.ProfilesParser.parse(api.handleResponseData(it).getJSONArray("profiles"), emptyMap()) }
                        .onSuccess { profiles -> show(profiles.firstOrNull()?.name, profiles.firstOrNull()?.avatar) }
                        .onError { activity.showException(it) }
            }
        }
    }
}
