/*
 * Groups a user id, pincode and address as mutable strings.
 */
package com.renladex.brokart.ui.placeOrder

data class UserAddress(
    var user_id : String,
    var user_pincode : String,
    var user_address : String
)
