/*
 * Wraps a cart reply as status text, a message and the cart Data.
 */
package com.renladex.brokart.ui.cart

data class ListCartResponse(
    var status: String,
    var message: String,
    var data: Data
)
