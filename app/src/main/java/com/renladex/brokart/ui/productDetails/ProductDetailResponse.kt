/*
 * Holds a product-detail reply made of a status, a message and its Data payload.
 */
package com.renladex.brokart.ui.productDetails

data class ProductDetailResponse(
    var status: String,
    var message: String,
    var data: Data
)
