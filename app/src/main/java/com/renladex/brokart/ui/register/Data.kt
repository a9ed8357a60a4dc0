/*
 * Carries a registered user's name, phone, status and id as mutable non-null strings.
 */
package com.renladex.brokart.ui.register

data class Data(
    var name:String,
    var user_phone:String,
    var user_status:String,
    var user_id:String
)
