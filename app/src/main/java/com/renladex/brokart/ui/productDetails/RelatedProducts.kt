/*
 * One related product as listed, with a numeric amount and an integer stock status.
 */
package com.renladex.brokart.ui.productDetails

data class RelatedProducts(
    var product_id: String,
    var product_name: String,
    var product_image: String,
    var product_amount: Double,
    var product_unit: String,
    var stock_status: Int
)
