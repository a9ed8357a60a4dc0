/*
 * Callbacks that report a product-list load as a success, a failure with a message, or an empty
 * result.
 */
package com.renladex.brokart.ui.productList

interface IProduct {

    fun onProductListSuccess(products: List<Product>?)
    fun onProductListFailed(message: String?)
    fun noProductsAvailable()
}
