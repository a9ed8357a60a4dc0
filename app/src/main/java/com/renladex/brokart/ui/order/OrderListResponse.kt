/*
 * Holds a status, a message and the order entries from one response.
 */
package com.renladex.brokart.ui.order

data class OrderListResponse(
    var status: String,
    var message: String,
    var data: List<Data>
)
