/*
 * One search result row; the adapter treats stock_status 1 as in stock, any other value as out of
 * stock.
 */
package com.renladex.brokart.ui.search

data class Data(
    var product_id: String,
    var product_name: String,
    var product_image: String,
    var product_amount: String,
    var product_unit: String,
    var category_name: String,
    var stock_status:Int
)
