package com.renladex.brokart.ui.login

/**
 * The user returned by login; user_address is Base64 text, user_status 0 means not verified.
 */
data class Data(
    var user_id: String,
    var name: String,
    var user_phone: String,
    var user_address: String,
    var user_pincode: String,
    var user_image: String,
    var user_status: Int
)
