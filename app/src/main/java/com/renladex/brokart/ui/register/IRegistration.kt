/*
 * Callbacks through which registration logic reports success with user Data, a failure message, or
 * which input failed validation.
 */
package com.renladex.brokart.ui.register

interface IRegistration {

    fun onRegistrationSuccess(data: Data?)

    fun onRegistrationFailed(message: String?)

    fun invalidName()

    fun invalidPassword()

    fun invalidConfirmPassword()

    fun invalidPhoneNumber()
}
