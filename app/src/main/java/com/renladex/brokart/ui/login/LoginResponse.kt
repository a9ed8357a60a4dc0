/*
 * Parsed login reply holding a status, a message and user data.
 */
package com.renladex.brokart.ui.login

data class LoginResponse(

    var status: String,

    var message: String,

    var data: Data
)
