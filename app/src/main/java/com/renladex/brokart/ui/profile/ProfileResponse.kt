/*
 * Holds a profile reply: a status, a message and a Data payload, all mutable.
 */
package com.renladex.brokart.ui.profile

data class ProfileResponse(
    var status:String,
    var message:String,
    var data:Data
)
