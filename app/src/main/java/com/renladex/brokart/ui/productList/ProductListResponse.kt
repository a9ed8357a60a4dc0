/*
 * Holds the product list reply: a status, an error message, and the products.
 */
package com.renladex.brokart.ui.productList

data class ProductListResponse(
    var status: String,
    var message: String,
    var data: List<Product>
)
