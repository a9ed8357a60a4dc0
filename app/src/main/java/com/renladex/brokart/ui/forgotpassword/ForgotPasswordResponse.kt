/*
 * Server reply to a password-reset request; data is read on success.
 */
package com.renladex.brokart.ui.forgotpassword

data class ForgotPasswordResponse(
    var status: String,
    var message : String,
    var data : Data
)
