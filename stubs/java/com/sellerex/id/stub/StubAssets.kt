/*
 * The stand-in's asset store: the manifest, one English text set (served for every language), the
 * remote configuration and small solid-colour PNGs made on request for any image or avatar name.
 */
package com.sellerex.id.stub

import org.json.JSONArray
import org.json.JSONObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/**
 * Installs GET /AssetManifest.json, /texts/<language>.json, /config.json, /images/<name> and
 * /avatars/<avatar>.png. games maps a game id to the name shown for it.
 */
fun StubServer.installAssetRoutes(games: Map<String, String> = mapOf("magic" to "Magic Game")) {
    route("/AssetManifest.json") {
        StubResponse.json(JSONObject()
                .put("version", 1)
                .put("defaultLanguage", "en")
                .put("languages", JSONArray().put("en"))
                .put("texts", "texts/{language}.json")
                .put("images", "images/{name}")
                .put("avatars", "avatars/{avatar}.png")
                .put("config", "config.json"))
    }
    route("/config.json") { StubResponse.json(remoteConfig) }
    routePrefix("/texts/") {
        val texts = JSONObject()
        StubAssets.texts.forEach { (key, text) -> texts.put(key, text) }
        games.forEach { (game, name) ->
            texts.put("game_name_$game", name)
            texts.put("player_level_info_$game", "Level {1}")
        }
        StubResponse.json(texts)
    }
    routePrefix("/images/") { request ->
        StubResponse.bytes("image/png", StubAssets.png(request.path.removePrefix("/images/"), 48))
    }
    routePrefix("/avatars/") { request ->
        StubResponse.bytes("image/png", StubAssets.png(request.path.removePrefix("/avatars/"), 64))
    }
}

object StubAssets {

    /** A square PNG in one colour taken from the name, so each name keeps its colour. */
    fun png(name: String, size: Int): ByteArray {
        val hash = name.hashCode()
        val color = Color.getHSBColor((hash and 0xFFFF) / 65535f, 0.45f, 0.85f)
        val image = BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB)
        val graphics = image.createGraphics()
        graphics.color = color
        graphics.fillRect(0, 0, size, size)
        graphics.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    /** Texts for the keys the screens use; "{name}" marks a parameter. */
    val texts: Map<String, String> = linkedMapOf(
            // Start, tutorial, onboarding
            "start_register_description" to "New here?",
            "start_register_btn" to "Create an ID",
            "intro_1_heading" to "One ID for your games",
            "intro_1_description" to "Keep your progress safe and play on any device.",
            "intro_1_btn" to "Next",
            "intro_2_heading" to "Switch devices",
            "intro_2_description" to "Log in on a new device and continue where you left off.",
            "intro_2_btn" to "Next",
            "intro_3_heading" to "Keep it safe",
            "intro_3_description" to "Your progress is stored with your ID, not on your device.",
            "intro_3_btn" to "Next",
            "intro_4_heading" to "Ready?",
            "intro_4_description" to "Log in or create an ID to get started.",
            "intro_4_btn" to "Get started",
            "intro_social_heading" to "Play with friends",
            "intro_social_description" to "Add friends and see what they are playing.",
            "intro_social_btn" to "Get started",
            "onboarding_1_heading" to "Welcome",
            "onboarding_1_description" to "Your ID is ready.",
            "onboarding_1_btn" to "Next",
            "onboarding_2_heading" to "Your profile",
            "onboarding_2_description" to "Pick a name and a picture for your profile.",
            "onboarding_2_btn" to "Next",
            "onboarding_3_heading" to "Friends",
            "onboarding_3_description" to "Add friends to play together.",
            "onboarding_3_btn" to "Next",
            "onboarding_final_heading" to "All set",
            "onboarding_final_description" to "Enjoy your games.",
            "onboarding_final_btn" to "Done",

            // Log in
            "log_in_progress_step_1" to "Log in",
            "log_in_progress_step_2" to "Verify",
            "log_in_progress_step_3" to "Done",
            "log_in_load_game_heading" to "Load game?",
            "log_in_load_game_description" to "The game connected to this ID will be loaded on this device.",
            "log_in_load_game_btn_cancel" to "Cancel",
            "log_in_load_game_btn_confirm" to "Load",
            "log_in_connect_game_heading" to "Connect game?",
            "log_in_connect_game_label" to "This game will be connected to the ID of this email address.",
            "log_in_connect_game_label_phone" to "This game will be connected to the ID of this phone number.",
            "log_in_connect_game_btn_cancel" to "Cancel",
            "log_in_connect_game_btn_confirm" to "Connect",
            "login_expired" to "Your login has expired. Please log in again.",
            "login_error_account_not_bound" to "This ID has no game connected.",
            "login_error_invalid_token" to "The login is no longer valid.",

            // Register
            "register_progress_step_1" to "Email",
            "register_progress_step_2" to "Verify",
            "register_progress_step_3" to "Done",
            "invalid_email_address" to "Please enter a valid email address.",
            "email_addresses_do_not_match" to "The email addresses do not match.",
            "invalid_pin" to "The code is not valid.",
            "accept_marketing" to "Send me news and offers",
            "marketing_scope" to "News and offers",
            "marketing_scope_consent" to "I agree to receive news and offers.",

            // Young players
            "young_player_log_in_intro_description" to "Ask a trusted adult to help you log in.",
            "young_player_log_in_load_game_heading" to "Load game?",
            "young_player_log_in_load_game_description" to "The game connected to this ID will be loaded on this device.",
            "young_player_log_in_load_game_btn_cancel" to "Cancel",
            "young_player_log_in_load_game_btn_confirm" to "Load",
            "young_player_log_in_connect_game_heading" to "Connect game?",
            "young_player_log_in_connect_game_label" to "This game will be connected to the ID.",
            "young_player_log_in_connect_game_btn_cancel" to "Cancel",
            "young_player_log_in_connect_game_btn_confirm" to "Connect",
            "young_player_register_start_description" to "Ask a trusted adult to create an ID with you.",
            "young_player_register_email_heading" to "Trusted adult's email",
            "young_player_register_pin_description" to "Enter the code we sent to {email address}.",
            "young_player_register_terms_text" to "Terms of Service",
            "young_player_register_terms_url" to "https://example.com/terms",
            "young_player_register_privacy_text" to "Privacy Policy",
            "young_player_register_privacy_url" to "https://example.com/privacy",
            "trusted_adult_info_heading" to "Trusted adult",
            "trusted_adult_info_description" to "A parent or guardian who helps you manage your ID.",
            "trusted_adult_info_btn" to "OK",

            // Saved and shared logins
            "switch_heading" to "Saved logins",
            "switch_another_account_btn" to "Log in with another ID",
            "switch_forget_confirm_heading" to "Forget login?",
            "switch_forget_confirm_description" to "This login will be removed from this device.",
            "switch_forget_confirm_btn_cancel" to "Cancel",
            "switch_forget_confirm_btn_confirm" to "Forget",
            "shared_accounts_heading" to "Your IDs",
            "shared_accounts_another_btn" to "Use another ID",
            "shared_accounts_connected" to "Connected",
            "account_confirm_heading" to "Log out?",
            "account_confirm_description" to "You can log in again at any time.",
            "account_confirm_btn_cancel" to "Cancel",
            "account_confirm_btn_confirm" to "Log out",

            // Profile, friends, messages, settings
            "account_friends_tab" to "Friends",
            "account_games_tab" to "Games",
            "account_online_status_online" to "Online",
            "account_online_status_hidden" to "Hidden",
            "account_friend_api_error_server_btn_retry" to "Retry",
            "account_messages_friends_heading" to "Friend requests",
            "account_messages_no_new_messages" to "No new messages",
            "account_settings_heading" to "Settings",
            "account_settings_subscriptions_heading" to "Subscriptions",
            "account_settings_subscription_marketing" to "News and offers",
            "btn_ok" to "OK",

            // In-game friends and invites
            "account_ingame_friend_title" to "Friends in {game}",
            "account_ingame_friend_add_all_title" to "Add all ({count})",
            "account_ingame_friend_all_added_title" to "All added",
            "account_ingame_friend_none_to_add_title" to "No friends to add",
            "account_ingame_friend_dialog_add_all_heading" to "Add all your {game} friends?",
            "account_ingame_friend_dialog_add_all_ok" to "Add all",
            "account_ingame_friend_dialog_add_all_cancel" to "Cancel",
            "error_cannot_add_all_ingame_friends_heading" to "Not all added",
            "error_cannot_add_all_ingame_friends_description" to "Some friends could not be added.",
            "ingame_invite_to_play_invite" to "Invite",
            "ingame_invite_to_play_sent" to "Sent",
            "ingame_invite_to_play_online_count" to "{count} friends online",

            // FAQ (prefixes faq_topics and faq_topics_v2)
            "faq_topics_heading" to "Help",
            "faq_topics_item_heading_1" to "What is an ID?",
            "faq_topics_item_description_1" to "An ID keeps your game progress safe and lets you play on any device.",
            "faq_topics_item_heading_2" to "How do I log in on another device?",
            "faq_topics_item_description_2" to "Open the game, choose log in and enter the email address of your ID.",
            "faq_topics_item_description_2_phone" to "Open the game, choose log in and enter the email address or phone number of your ID.",
            "faq_topics_item_heading_3" to "Where can I read more?",
            "faq_topics_item_description_3" to "Tap here to open the help pages.",
            "faq_topics_item_link_3" to "https://example.com/help",
            "faq_topics_v2_item_heading_1" to "What is an ID?",
            "faq_topics_v2_item_description_1" to "An ID keeps your game progress safe and lets you play on any device.",
            "faq_topics_v2_item_heading_2" to "How do I add friends?",
            "faq_topics_v2_item_description_2" to "Open your profile and tap the add friends button.",
            // Added screens: friends, settings, picture editor, scan code, in-game popups
            "account_add_friends_btn" to "Add friends",
            "account_friends_add_friend" to "Add friend",
            "account_invite_friends_heading" to "Invite friends",
            "account_messages_friend_request_accept_btn" to "Accept",
            "account_messages_friend_request_reject_btn" to "Decline",
            "account_player_profile_playing" to "Playing",
            "account_scan_code_heading" to "Scan code",
            "account_settings_edit_nickname_heading" to "Your name",
            "account_settings_edit_nickname_btn" to "Edit name",
            "account_settings_edit_nickname_btn_cancel" to "Cancel",
            "account_settings_edit_nickname_btn_continue" to "Save",
            "account_settings_logout_btn" to "Log out",
            "account_settings_receive_friend_requests" to "Receive friend requests",
            "account_settings_show_online_status" to "Show online status",
            "ok_button" to "OK",
            "profile_pic_editor_btn_cancel" to "Cancel",
            "profile_pic_editor_btn_save" to "Save",
            "profile_pic_editor_save_changes_heading" to "Save changes?",
            "profile_pic_editor_save_changes_description" to "Your new picture has not been saved yet.",
            "profile_pic_editor_save_changes_btn_save" to "Save",
            "profile_pic_editor_save_changes_btn_discard" to "Discard",
            "ingame_notification_invite_to_play" to "{name} invites you to play {game}",
            "ingame_notification_invite_to_play_btn" to "Play",
            "ingame_notification_friend_request" to "{name} wants to be your friend",
            "ingame_notification_friend_request_btn" to "View",
            "ingame_mute_invites_heading" to "Mute invites?",
            "ingame_mute_invites_description" to "You will not see invites to play until you turn them on again.",
            "ingame_mute_invites_btn_cancel" to "Cancel",
            "ingame_mute_invites_btn_confirm" to "Mute",
            "ingame_unmute_invites_heading" to "Turn invites on?",
            "ingame_unmute_invites_description" to "You will see invites to play again.",
            "ingame_unmute_invites_btn_confirm" to "Turn on",
            "maintenance_heading" to "Under maintenance",
            "maintenance_description" to "We are making things better. Please try again later.",
            "error_missing_required_data_heading" to "Something is missing",
            "error_missing_required_data_description" to "Please fill in every field.",

            // Errors (NormalizedError: error_<code>_heading / error_<code>_description)
            "error_generic_heading" to "Something went wrong",
            "error_generic_description" to "Please try again. ({detail})",
            "error_network_heading" to "No connection",
            "error_network_description" to "Check your internet connection and try again.",
            "error_invalid_token_heading" to "Login expired",
            "error_invalid_token_description" to "Please log in again.",
            "error_login_expired_heading" to "Login expired",
            "error_login_expired_description" to "Your login has expired. Please log in again.",
            "error_invalid_pin_heading" to "Wrong code",
            "error_invalid_pin_description" to "The code is not valid. Please check it and try again.",
            "error_account_not_found_heading" to "ID not found",
            "error_account_not_found_description" to "There is no ID for this email address or phone number.",
            "error_account_exists_heading" to "ID already exists",
            "error_account_exists_description" to "There is already an ID for this email address. Log in instead.",
            "error_missing_parameter_heading" to "Something is missing",
            "error_missing_parameter_description" to "Please fill in every field.",
            "error_not_found_heading" to "Not found",
            "error_not_found_description" to "What you were looking for is not there.",
            "error_already_friends_heading" to "Already friends",
            "error_already_friends_description" to "You are already friends.",
            "error_request_not_found_heading" to "Request not found",
            "error_request_not_found_description" to "This friend request is no longer there.",
            "error_name_invalid_heading" to "Name not allowed",
            "error_name_invalid_description" to "Please choose another name.",
            "error_social_feature_disabled_heading" to "Not available",
            "error_social_feature_disabled_description" to "Friends are not available in this game.",
            "error_friend_limit_exceeded_on_create_heading" to "Too many friends",
            "error_friend_limit_exceeded_on_create_description" to "You have reached the friend limit.",
            "error_friend_request_blocked_heading" to "Request blocked",
            "error_friend_request_blocked_description" to "This player does not accept friend requests.",
            "error_friend_request_inbox_full_heading" to "Inbox full",
            "error_friend_request_inbox_full_description" to "This player has too many pending requests.",
            "error_binding_not_found_heading" to "Game not found",
            "error_binding_not_found_description" to "No game is connected to this ID.",
            "error_gameclient_error_accountBindingFailed_heading" to "Could not connect",
            "error_gameclient_error_accountBindingFailed_description" to "The game could not be connected to this ID.",
            "error_gameclient_error_accountAlreadyBound_heading" to "Already connected",
            "error_gameclient_error_accountAlreadyBound_description" to "This game is already connected to another ID.",
            "error_invalid_email_address_heading" to "Invalid email address",
            "error_invalid_email_address_description" to "Please enter a valid email address.",
            "error_email_addresses_do_not_match_heading" to "Email addresses do not match",
            "error_email_addresses_do_not_match_description" to "Please enter the same email address twice.",

            // Layout tags (words on buttons, headings and input hints)
            "btn_cancel" to "Cancel",
            "btn_yes" to "Yes",
            "btn_no" to "No",
            "btn_close" to "Close",
            "btn_back" to "Back",
            "faq_btn" to "FAQ",
            "log_in_btn" to "Log in",
            "log_in_heading" to "Log in",
            "log_in_email_or_phone_hint" to "E-mail or phone number",
            "log_in_pin_heading" to "Enter the code sent to",
            "email_hint" to "E-mail",
            "email_confirm_hint" to "Confirm e-mail",
            "young_player_register_done_heading" to "Done",
            "switch_remove_btn" to "Remove",
            "intro_skip_btn" to "Skip",
            "account_ingame_friend_add_btn" to "Add",
            "account_ingame_friend_add_all_btn" to "Add all",
            "ingame_invite_to_play_invite_all" to "Invite all",
    )
}
