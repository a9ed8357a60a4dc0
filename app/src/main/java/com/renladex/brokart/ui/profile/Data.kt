/*
 * Mutable holder for one user's profile fields; status is the only integer.
 */
package com.renladex.brokart.ui.profile

data class Data(
    var user_id: String,
    var user_status: Int,
    var name: String,
    var user_image: String,
    var user_phone: String,
    var user_address: String,
    var user_pincode: String
)
