/*
 * Shows the game account a token login connected to (game icon, game name, player nickname and,
 * when known, levels) with an OK button handled by OkClickListener. Values come from
 * connectedSystem when it is set, otherwise from the shared config's game and nickname.
 * refreshViews dereferences view with !!, so it may only run while the view exists. onViewCreated
 * wires the button and then calls it once.
 */
package com.sellerex.id.ui.tokenlogin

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

internal class GameConnectedFragment : TokenLoginChildFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_login_game_connected_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Button>(R.id.okButton).setOnClickListener(OkClickListener(this))
        refreshViews()
    }

    override fun refreshViews() {
        // The game id builds both the icon name and the level text key; for game "abc" they are
        // "AppIcon_abc.png" and "player_level_info_abc".
        val gameId = connectedSystem?.game ?: SupercellId.sharedServices.config.game

        val systemImageView = view!!.findViewById<ImageView>(R.id.systemImageView)
        LocalizedText.setImage(systemImageView, "AppIcon_$gameId.png")

        val systemNameLabel = view!!.findViewById<TextView>(R.id.systemNameLabel)
        // The name key always comes from config, even when connectedSystem names another game.
        LocalizedText.setText(systemNameLabel, SupercellId.sharedServices.config.gameLocalizedNameKey)

        val playerNickname = connectedSystem?.nickname ?: SupercellId.sharedServices.config.gameAccountNickname
        view!!.findViewById<TextView>(R.id.systemNicknameLabel).text = playerNickname

        with(view!!.findViewById<TextView>(R.id.systemNicknameLabel)) {
            // A blank nickname (empty or whitespace only) hides the label.
            visibility = if (playerNickname.isNotBlank()) View.VISIBLE else View.GONE
        }

        val playerLevels = connectedSystem?.levels
        // Levels show only with a non-blank nickname and non-null levels; a blank nickname hides
        // them even when levels exist.
        if (playerNickname.isNotBlank() && playerLevels != null) {
            // Levels become 1-based string parameters: levels [12, 40] give {"1" to 12, "2" to
            // 40}.
            val systemLevelLabelParams = playerLevels.mapIndexed { index, level ->
                ((index + 1).toString() to level)
            }.toMap()

            val systemLevelLabel = view!!.findViewById<TextView>(R.id.systemLevelLabel)
            LocalizedText.setText(systemLevelLabel, "player_level_info_$gameId", systemLevelLabelParams)

            with(view!!.findViewById<TextView>(R.id.systemLevelLabel)) {
                visibility = View.VISIBLE
            }
        } else {
            // This branch clears the localization binding, the text and the visibility, so a level
            // line from an earlier refresh does not linger.
            with(view!!.findViewById<TextView>(R.id.systemLevelLabel)) {
                LocalizedText.clear(this)
                text = null
                visibility = View.GONE
            }
        }
    }

    override fun trackScreen() {
        with(SupercellId.sharedServices.analytics) {
            trackScreen("Token Log In Progress Step Game Connected")
        }
    }
}
