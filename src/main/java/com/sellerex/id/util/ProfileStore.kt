package com.sellerex.id.util

import android.content.Context
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdProfile
import kotlinx.coroutines.Deferred

/**
 * The signed-in account's profile: first the copy stored on disk, then the server's, with any
 * local edit on top.
 */
internal class ProfileStore : ObservableValue<ProfileState>() {

    /**
     * Reads the stored profile in the background; a profile from the server wins over it.
     */
    fun load(context: Context, supercellId: String) {
        runAsync { ProfileCache.readFromDisk(context, supercellId) }
            .onSuccess { stored ->
                if (stored != null) update { it ?: ProfileState.FromPersistentStorage(stored) }
            }
    }

    /**
     * Loads the profile from the server. A local edit is kept on top of it.
     */
    fun refresh(): Deferred<IdProfile> =
        SupercellId.sharedServices.socialApiClient.getProfile().onSuccess { profile ->
            update { ProfileState.FromServer(profile, it?.getLocalProfile()) }
        }

    /**
     * Sends an edit to the server; null arguments keep the current values. The server's profile
     * then replaces the one held; a failure leaves it as it was.
     */
    fun update(name: String?, avatarImage: String?, onlineStatusHidden: Boolean?, friendRequestsDisabled: Boolean?): Deferred<IdProfile> =
        SupercellId.sharedServices.socialApiClient.updateProfile(name, avatarImage, onlineStatusHidden, friendRequestsDisabled)
            .onSuccess { profile ->
                // The added scids are kept on the device only.
                update { ProfileState.FromServer(profile.copy(addedScids = it?.effectiveProfile?.addedScids.orEmpty())) }
            }
}
