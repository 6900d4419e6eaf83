package com.sellerex.id.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.inputmethod.InputMethodManager
import com.sellerex.id.PresentationInfo
import com.sellerex.id.ui.ingame.profile.PublicProfileEntry
import com.sellerex.id.ui.invitefriends.InviteFriendsFragment

fun hideKeyboard(activity: Activity) {
    val view = activity.currentFocus ?: activity.window?.decorView ?: return
    val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    manager?.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * False when the user turned animations off in the developer settings.
 */
fun isAnimationEnabled(context: Context): Boolean =
    Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ||
            Settings.Global.getFloat(context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f

/**
 * Opens the link in the browser; nothing happens when no app can open it.
 */
fun openUrl(activity: MainActivity, url: String) {
    try {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: ActivityNotFoundException) {
    }
}

/**
 * The entry shown above the profile for a presentation: the friend invitation, or the public
 * profile of a player. Other presentations open on the profile alone.
 */
fun createEntry(info: PresentationInfo?): BackStack.Entry? = when (info) {
    is PresentationInfo.Default -> if (info.identifier == "invite-friends") InviteFriendsFragment.BackStackEntry() else null
    is PresentationInfo.PublicProfile -> PublicProfileEntry(info.scid, null, null)
    is PresentationInfo.FriendInfo -> PublicProfileEntry(info.scid, info.name, info.avatarUrl)
    null -> null
}
