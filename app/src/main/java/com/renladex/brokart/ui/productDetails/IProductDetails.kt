/*
 * Declares callbacks for loaded product data, quantity changes, cart and wishlist results, login
 * state and failures.
 */
package com.renladex.brokart.ui.productDetails

interface IProductDetails {
    /**
     * The data is nullable, so implementers must handle a missing product.
     */
    fun onProductDetailsResponse(data: Data?)
    fun incrementQuantity()
    fun decrementQuantity()
    fun invalidQuantity()
    fun requestFailed(message : String?)
    fun addToCartSuccess()
    fun addToWishListSuccess(message: String?)
    fun userNotLoggedIn()
    fun relatedProductSelected(data: RelatedProducts)
    fun removedSuccessfully(message: String?)
    fun onQtyLessThanMinQty(message: String?)
}
