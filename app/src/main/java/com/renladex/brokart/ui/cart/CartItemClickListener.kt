/*
 * Callbacks a cart row uses to open, remove or re-quantify a product.
 */
package com.renladex.brokart.ui.cart

interface CartItemClickListener {
    fun onItemClicked(data: Products)
    fun removeItemFromCart(data: Products)
    fun updateCart(quantity: Double, cartId: String, productId: String)
}
