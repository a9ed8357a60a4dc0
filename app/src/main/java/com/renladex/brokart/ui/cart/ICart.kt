/*
 * Callbacks CartPresenter uses to report cart results, failures, a missing login and the stock
 * check.
 */
package com.renladex.brokart.ui.cart

interface ICart {
    fun onCartListSuccess(data: Data?)
    fun onFailed(message: String?)
    fun userNotLoggedIn()
    fun productRemoved(data: CartData?, cartId: String)
    fun placeOrderSuccess()
    fun productOutOfStock()
}
