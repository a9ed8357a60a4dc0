/*
 * Holds the cart's grand total as one mutable amount.
 */
package com.renladex.brokart.ui.cart

data class CartData(
    var grand_total_amount: Double,
)
