/*
 * API reply for the wish list: status, message and entries.
 */
package com.renladex.brokart.ui.wishList

data class WishListResponse (var status: String,var message:String,var data:List<WishListData>)
