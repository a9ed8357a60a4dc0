/*
 * One product in a list; unlike RelatedProducts, its amount is text and it carries a description.
 */
package com.renladex.brokart.ui.productList

data class Product(
    var product_id: String,
    var product_name: String,
    var product_image: String,
    var product_description: String,
    var product_amount: String,
    var product_unit: String,
    var stock_status: Int
)
