/*
 * Holds a cart's product list together with its grand total amount.
 */
package com.renladex.brokart.ui.cart

data class Data(
    var products: List<Products>,
    var grand_total_amount: Double
)
