/*
 * Holds the user id and phone number returned once an OTP is issued.
 */
package com.renladex.brokart.ui.forgotpassword

data class Data(
    var user_id : String,
    var user_phone : String
)
