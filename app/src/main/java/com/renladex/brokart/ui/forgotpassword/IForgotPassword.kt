/*
 * Callbacks the presenter uses to report validation and OTP results.
 */
package com.renladex.brokart.ui.forgotpassword

interface IForgotPassword {
    fun invalidPhoneNumber()
    fun otpGeneratedSuccess(data: Data?)
    fun otpGenerationFailed(message: String?)
    fun onAccountBlocked()
}
