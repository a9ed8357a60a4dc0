/*
 * Carries one product's details, quantity bounds, cart, stock and wishlist flags, plus an optional
 * suggested-products list.
 */
package com.renladex.brokart.ui.productDetails

/**
 * The quantity fields are Doubles, but product_amount is a String.
 */
data class Data(
    var product_name: String,
    var product_image: String,
    var product_description: String,
    var product_id: String,
    var product_amount: String,
    var product_unit: String,
    var minimum_quantity: Double,
    var increment_value: Double,
    var maximum_quantity: Double,
    var cart_status: Int,
    var cart_quantity: Double,
    var stock_status: Int,
    var is_wishlisted: Int,
    var suggested_products: List<RelatedProducts>?,
)
