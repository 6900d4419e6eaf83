/*
 * Builds a read-only dialog from four Bundle arguments. newInstance packs them and onViewCreated
 * reads them back under the same keys, so a key renamed in one place must be renamed in the other.
 * The OK button only dismisses the dialog.
 */
package com.sellerex.id.ui.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import com.sellerex.id.R
import com.sellerex.id.ui.AlertDialogFragment
import com.sellerex.id.util.AvatarLoader
import com.sellerex.id.util.NameFormatter

/**
 * Another player's profile in a dialog: avatar, name (the default name of the scid when it has
 * none) and whether the player is playing the game now.
 */
class PlayerProfileDialog : AlertDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile_player_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val args = requireArguments()
        val scid = args.getString("scid") ?: ""
        AvatarLoader.load(args.getString("avatar"), view.findViewById<ImageView>(R.id.playerProfileImage), resources)
        // A null name, including one passed as null to newInstance, is replaced by the name
        // NameFormatter derives from the scid.
        view.findViewById<TextView>(R.id.playerProfileName).text = args.getString("name") ?: NameFormatter.format(scid)
        // GONE rather than INVISIBLE, so the layout closes the gap when the player is not playing.
        view.findViewById<View>(R.id.playerProfilePlaying).visibility = if (args.getBoolean("playing")) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.playerProfileOkButton).setOnClickListener { dismiss() }
    }

    companion object {
        fun newInstance(scid: String, name: String?, avatar: String?, playing: Boolean) = PlayerProfileDialog().apply {
            arguments = bundleOf("scid" to scid, "name" to name, "avatar" to avatar, "playing" to playing)
        }
    }
}
