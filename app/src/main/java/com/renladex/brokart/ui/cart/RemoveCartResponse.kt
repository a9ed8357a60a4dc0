/*
 * Wraps a response's status string, message and CartData payload.
 */
package com.renladex.brokart.ui.cart

data class RemoveCartResponse(
        var status : String,
        var message : String,
        var data : CartData
)
