package com.sellerex.id.util

/**
 * A change applied to an [ObservableValue]: gets the current value and returns the new one.
 */
internal fun interface ValueAction<T> {
    operator fun invoke(value: T): T

    /**
     * Drops the given scids from the added scids of the profile, kept as a local edit.
     */
    class RemoveScids(private val scids: Set<String>) : ValueAction<ProfileState?> {
        override fun invoke(value: ProfileState?): ProfileState? {
            val profile = value?.effectiveProfile ?: return value
            return value.withLocalProfile(profile.copy(addedScids = profile.addedScids - scids))
        }
    }

    /**
     * Adds the given scids to the added scids of the profile, kept as a local edit.
     */
    class AddScids(private val scids: Set<String>) : ValueAction<ProfileState?> {
        override fun invoke(value: ProfileState?): ProfileState? {
            val profile = value?.effectiveProfile ?: return value
            return value.withLocalProfile(profile.copy(addedScids = profile.addedScids + scids))
        }
    }
}
