/*
 * Keeps two picture names: savedAvatar, the one the profile holds, and selectedAvatar, the one on
 * screen. isChanged compares the two and decides whether a back press prompts. onViewCreated
 * restores both names from saved state, or seeds them from the profile store, then builds one
 * choice view per entry of avatars in order. It then calls select to sync the large image and the
 * selection marks. Saving sends selectedAvatar to the profile store and moves savedAvatar to
 * match.
 */
package com.sellerex.id.ui.profilepiceditor

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ActivityResolver
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.ConfirmDialog
import com.sellerex.id.util.AvatarLoader
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.ProfileState
import com.sellerex.id.util.onError

/**
 * Picture editor: the player's name over the picture being edited and a row of pictures to pick
 * from. Save stores the picture only when it changed, Cancel leaves it; going back with a change
 * asks whether to save it.
 */
class ProfilePicEditorFragment : BaseFragment() {

    /**
     * The profile's picture when the editor opened (or after the last save).
     */
    private var savedAvatar: String? = null
    private var selectedAvatar: String? = null

    /**
     * Held here because the store keeps its listeners weakly.
     */
    private val profileLoadCallback: (ProfileState?) -> Unit = ProfileLoadCallback(this)

    /**
     * The label is updated only while a view exists; onViewCreated copies the stored value into
     * the label, so a name set earlier still shows.
     */
    var name: String = ""
        set(value) {
            field = value
            view?.findViewById<TextView>(R.id.profilePicEditorName)?.text = value
        }

    val isChanged: Boolean
        get() = selectedAvatar != savedAvatar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile_pic_editor, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The key is checked, not the values, because putString stores a null picture too; a
        // restored state whose saved picture is null is still treated as restored and not replaced
        // by the store's value.
        if (savedInstanceState != null && savedInstanceState.containsKey("savedAvatar")) {
            savedAvatar = savedInstanceState.getString("savedAvatar")
            selectedAvatar = savedInstanceState.getString("selectedAvatar")
        } else {
            savedAvatar = SupercellId.sharedServices.profile.value?.effectiveProfile?.avatarImage
            selectedAvatar = savedAvatar
        }

        val choices = view.findViewById<LinearLayout>(R.id.profilePicEditorChoices)
        // Choices are added in the same order as avatars, and select relies on that order to match
        // children to names by index.
        avatars.forEach { avatar ->
            val choice = layoutInflater.inflate(R.layout.fragment_profile_pic_editor_choice, choices, false) as ImageView
            AvatarLoader.load(avatar, choice, resources)
            choice.setOnClickListener { select(avatar) }
            choices.addView(choice)
        }
        // Marks the restored or initial pick; a name not in avatars still shows in the large
        // image, with no choice marked.
        select(selectedAvatar)

        view.findViewById<View>(R.id.profilePicEditorSaveButton).setOnClickListener(SaveClickListener(this))
        view.findViewById<View>(R.id.profilePicEditorCancelButton).setOnClickListener(CancelClickListener(this))

        view.findViewById<TextView>(R.id.profilePicEditorName).text = name
        SupercellId.sharedServices.profile.addListener(profileLoadCallback)
    }

    override fun onDestroyView() {
        SupercellId.sharedServices.profile.removeListener(profileLoadCallback)
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("savedAvatar", savedAvatar)
        outState.putString("selectedAvatar", selectedAvatar)
        super.onSaveInstanceState(outState)
    }

    /**
     * System back with an unsaved change asks "save changes?" instead of leaving.
     */
    override fun onBackPressed(): Boolean {
        // Returning false lets the default back handling leave the editor; the true below consumes
        // the press while the dialog decides.
        if (!isChanged) return false

        val dialog = ConfirmDialog.Builder(
            "profile_pic_editor_save_changes_heading",
            "profile_pic_editor_save_changes_btn_save",
            "profile_pic_editor_save_changes_btn_discard"
        ).setText("profile_pic_editor_save_changes_description").build()
        dialog.decisionCallback = SaveDecisionCallback(dialog, this)
        ActivityResolver.findMainActivity(this)?.showDialog(dialog)
        return true
    }

    private fun select(avatar: String?) {
        selectedAvatar = avatar
        // The field is set before the view check, so a selection made without a view still counts
        // for isChanged and a later save.
        val view = view ?: return
        AvatarLoader.load(avatar, view.findViewById<ImageView>(R.id.profilePicEditorImage), resources)
        val choices = view.findViewById<LinearLayout>(R.id.profilePicEditorChoices)
        // Example: selecting portrait_03 marks child 2 and clears the other seven.
        avatars.forEachIndexed { index, choice -> choices.getChildAt(index)?.isSelected = choice == avatar }
    }

    /**
     * Sends the picked picture to the profile; a failure is shown by the window.
     */
    fun saveProfilePic() {
        // The activity is looked up before the request, so the error callback does not need the
        // fragment when the failure arrives.
        val activity = ActivityResolver.findMainActivity(this)
        SupercellId.sharedServices.profile.update(null, selectedAvatar, null, null)
            .onError { activity?.showException(it) }
        // savedAvatar moves as soon as the request is sent, not when it succeeds, so isChanged
        // turns false at once and a later back press leaves without asking.
        savedAvatar = selectedAvatar
    }

    class BackStackEntry() : BackStack.Entry(), KParcelable {

        constructor(parcel: Parcel) : this()

        override val bodyFragmentClass: Class<out BaseFragment> get() = ProfilePicEditorFragment::class.java

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel) = BackStackEntry(source)
                override fun newArray(size: Int) = arrayOfNulls<BackStackEntry?>(size)
            }
        }
    }

    /**
     * avatars yields portrait_01 through portrait_08, since %02d pads 1 to 01.
     */
    companion object {
        /**
         * Pictures offered by the editor (avatar names in the asset store).
         */
        private val avatars = (1..8).map { "portrait_%02d".format(it) }
    }
}
