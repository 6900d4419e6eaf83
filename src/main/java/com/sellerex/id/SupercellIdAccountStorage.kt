/*
 * Lists what a game's own account store must provide: the current and known accounts, one pending
 * login, one pending registration, and whether the tutorial is done.
 */
package com.sellerex.id

/**
 * Account storage a game may supply instead of the SDK's internal one.
 */
interface SupercellIdAccountStorage {
    val currentAccount: IdAccount?

    val accounts: Array<IdAccount>

    fun forgetAccount(supercellId: String, emailOrPhone: String?)

    val pendingLogin: IdLoginDetails?

    fun setPendingLoginWithEmail(email: String, rememberMe: Boolean)

    fun setPendingLoginWithPhone(phone: String, rememberMe: Boolean)

    fun clearPendingLogin()

    val pendingRegistration: IdPendingRegistration?

    fun setPendingRegistrationWithEmail(email: String, rememberMe: Boolean)

    /**
     * Unlike the email setter, this one takes no remember-me flag.
     */
    fun setPendingRegistrationWithPhone(phone: String)

    fun clearPendingRegistration()

    val isTutorialComplete: Boolean

    fun setTutorialComplete()
}
