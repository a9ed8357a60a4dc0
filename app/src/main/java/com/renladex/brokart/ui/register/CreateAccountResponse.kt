/*
 * Wraps an account-creation reply: status and message strings plus the Data record of the new
 * user.
 */
package com.renladex.brokart.ui.register

data class CreateAccountResponse(
    var status: String,
    var message: String,
    var data: Data
)
