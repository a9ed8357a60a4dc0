/*
 * Holds one cart line's product details, price amounts, quantity limits and step, cart entry id
 * and quantity, and an integer stock status; being a data class gives value equality and copy.
 */
package com.renladex.brokart.ui.cart

data class Products(
        var product_id : String,
        var product_name : String,
        var product_image : String,
        var product_description : String,
        var product_amount : Double,
        var product_unit : String,
        var total_product_amount : Double,
        var minimum_quantity : Double,
        var maximum_quantity : Double,
        var increment_value : Double,
        var cart_id : String,
        var cart_quantity : Double,
        var stock_status : Int
)
