/*
 * Holds the order summary reply: status, message and a Data payload.
 */
package com.renladex.brokart.ui.placeOrder

data class OrderSummaryResponse(

    var status: String,
    var message: String,
    var data: Data
)
