package com.renladex.brokart.ui.otp

/**
 * The user whose code was accepted.
 */
data class Data(
    var user_id: String,
    var name: String,
    var user_phone: String
)
