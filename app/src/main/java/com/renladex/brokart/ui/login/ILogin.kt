package com.renladex.brokart.ui.login

/**
 * Implemented by the screen that LoginPresenter casts its context to.
 */
interface ILogin {
    fun invalidPhoneNumber()
    fun invalidPassword()
    fun onLoginSuccess()
    fun onLoginFailed(message: String?)
    fun onAccountBlocked()
    fun onAccountNotVerified(data: Data?)
}
