package com.sellerex.id.util

import android.content.Context
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdProfile
import kotlinx.coroutines.CompletableDeferred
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
            update { ProfileState.FromServer(profile, it?.let { state -> localOf(state) }) }
        }

    /**
     * Applies an edit locally; null arguments keep the current values. Fails when no profile has
     * been loaded yet.
     */
    fun update(name: String?, avatarImage: String?, onlineStatusHidden: Boolean?, friendRequestsDisabled: Boolean?): Deferred<IdProfile> {
        val result = CompletableDeferred<IdProfile>()
        update { state ->
            val profile = state?.effectiveProfile
            if (state == null || profile == null) {
                result.completeExceptionally(IllegalStateException("No profile loaded"))
                state
            } else {
                val edited = profile.copy(
                    name = name ?: profile.name,
                    avatarImage = avatarImage ?: profile.avatarImage,
                    onlineStatusHidden = onlineStatusHidden ?: profile.onlineStatusHidden,
                    friendRequestsDisabled = friendRequestsDisabled ?: profile.friendRequestsDisabled
                )
                result.complete(edited)
                state.withLocalProfile(edited)
            }
        }
        return result
    }

    private fun localOf(state: ProfileState): IdProfile? = when (state) {
        is ProfileState.FromServer -> state.local
        is ProfileState.FromPersistentStorage -> state.local
    }
}
