/*
 * Holds one wish-list entry: its own id, the product's id, name, image, amount, unit and integer
 * stock status.
 */
package com.renladex.brokart.ui.wishList

data class WishListData(var wish_list_id: Int,
                        var product_id:String,
                        var product_name:String,
                        var product_image:String,
                        var product_amount:Double,
                        var product_unit:String,
                        var stock_status:Int
)
