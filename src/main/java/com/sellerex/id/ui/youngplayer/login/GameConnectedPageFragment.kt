/*
 * Shows the game account now linked to the login: its icon, localized game name, nickname and
 * level line, plus one OK button handled by GameConnectedOkListener. Each value comes from the
 * flow's connected system when there is one, and from the shared config otherwise.
 */
package com.sellerex.id.ui.youngplayer.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.localization.LocalizedText

internal class GameConnectedPageFragment : BaseLoginPageFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_young_player_login_game_connected_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The game name picks both the icon file and the level text key, so a game "x" loads
        // AppIcon_x.png and uses player_level_info_x.
        val gameName = connectedSystem?.game ?: SupercellId.sharedServices.config.game

        requireView().findViewById<ImageView>(R.id.systemImageView).also {
            LocalizedText.setImage(it, "AppIcon_" + gameName + ".png")
        }

        requireView().findViewById<TextView>(R.id.systemNameLabel).also {
            LocalizedText.setText(it, SupercellId.sharedServices.config.gameLocalizedNameKey)
        }

        val nickname = connectedSystem?.nickname ?: SupercellId.sharedServices.config.gameAccountNickname

        requireView().findViewById<TextView>(R.id.systemNicknameLabel).also {
            it.text = nickname
        }

        // A blank nickname, including one that is only whitespace, hides the label.
        requireView().findViewById<TextView>(R.id.systemNicknameLabel).visibility = if (nickname.isBlank()) View.GONE else View.VISIBLE

        val levels = connectedSystem?.levels
        // Levels appear only next to a nickname. Each level is keyed by its 1-based position, so a
        // list [a, b] becomes the template arguments "1" to a and "2" to b.
        if (!nickname.isBlank() && levels != null) {
            val args = levels.mapIndexed { i, value ->
                (i + 1).toString() to value
            }.toMap()

            requireView().findViewById<TextView>(R.id.systemLevelLabel).also {
                LocalizedText.setText(it, "player_level_info_$gameName", args)
            }

            requireView().findViewById<TextView>(R.id.systemLevelLabel).visibility = View.VISIBLE
        } else {
            // Otherwise the level label is cleared and hidden, so no level text from an earlier
            // binding stays on screen.
            requireView().findViewById<TextView>(R.id.systemLevelLabel).also {
                LocalizedText.clear(it)
            }

            requireView().findViewById<TextView>(R.id.systemLevelLabel).text = null
            requireView().findViewById<TextView>(R.id.systemLevelLabel).visibility = View.GONE
        }

        requireView().findViewById<Button>(R.id.okButton).setOnClickListener(GameConnectedOkListener(this))
    }

    /**
     * Reports this page to analytics under its own screen name.
     */
    override fun trackScreen() {
        SupercellId.sharedServices.analytics.trackScreen("Young Player Log In Progress Step Game Connected")
    }
}
