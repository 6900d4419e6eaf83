package com.sellerex.id.ui.profilepiceditor

import com.sellerex.id.model.IdProfile
import com.sellerex.id.util.ProfileState

internal class ProfileLoadCallback(private val fragment: ProfilePicEditorFragment) :
    Function1<ProfileState?, Unit> {
    override fun invoke(state: ProfileState?) {
        // The profile state may arrive after the fragment is detached, so state is ignored then.
        if (fragment.isAdded) {
            val profile: IdProfile? = state?.effectiveProfile
            // A null state or profile gives an empty name.
            fragment.name = profile?.name ?: ""
        }
    }
}
