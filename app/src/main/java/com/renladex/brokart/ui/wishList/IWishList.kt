/*
 * Lets the wish list screen, adapter and presenter exchange load, select and remove events.
 */
package com.renladex.brokart.ui.wishList

interface IWishList {

    fun getWishListSuccess(data: List<WishListData>?)

    fun wishListFailure(message: String?)

    fun itemSelected(data: WishListData)

    fun onEmptyWishList()

    fun removeItem(data: WishListData)

    fun removedSuccessfully(data: WishListData, message: String?)

}
