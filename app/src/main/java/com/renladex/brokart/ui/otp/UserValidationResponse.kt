/*
 * Holds the verification response's status, message and data fields.
 */
package com.renladex.brokart.ui.otp

data class UserValidationResponse(var status: String, var message: String, var data: Data)
