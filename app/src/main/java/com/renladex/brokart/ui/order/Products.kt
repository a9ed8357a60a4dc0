/*
 * Describes one ordered product's amounts, unit, image and total; Serializable, so it fits in
 * Intent extras.
 */
package com.renladex.brokart.ui.order

import java.io.Serializable

data class Products(
    var product_name: String,
    var product_amount: Double,
    var product_amount_quantity: Double,
    var product_amount_quantity_unit: String,
    var product_image: String,
    var total: Double
) : Serializable
