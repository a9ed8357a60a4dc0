/*
 * Drives the product detail screen: it loads product details, checks a typed quantity before
 * adding the product to the cart, and adds or removes wishlist entries through the API. Each
 * network call runs inside Coroutines.executeAsync, reads the user id and language from
 * AppPreference, and reports back through the IProductDetails callback. Every request handles
 * failure the same way: a null API client or a non-successful HTTP status gives the default error
 * string, a body status other than "success" passes on the server message, and any thrown
 * exception passes on its message. addProductToCart is private and is reached only through
 * validateQuantity.
 */
package com.renladex.brokart.ui.productDetails

import android.content.Context

import com.renladex.brokart.R
import com.renladex.brokart.utils.AppPreference
import com.renladex.brokart.webservice.ApiClient
import com.renladex.brokart.webservice.ApiInterface
import com.renladex.brokart.webservice.Coroutines

class ProductDetailPresenter(var context: Context) {

    /**
     * The constructing Context must implement IProductDetails, or this cast throws
     * ClassCastException when the presenter is created.
     */
    var callback: IProductDetails?
            = context as IProductDetails
    var apiInterface: ApiInterface?
            = ApiClient.create(context)
    var preference: AppPreference?
            = AppPreference(context)

    fun getProductDetails(productId: String?) {
        Coroutines.executeAsync {
            try {
                // The stored language index is sent shifted by one, so a stored 0 is sent as 1. A
                // null language or productId fails at !!, and the catch block reports it through
                // requestFailed.
                val lang = (preference?.getLanguage()!! + 1)
                val response = apiInterface?.getProductDetails(
                    ApiClient.AUTH_KEY,
                    productId!!,
                    preference?.getUserId()!!,
                    lang
                ) ?: run {
                    callback?.requestFailed(context?.getString(R.string.default_error))
                    return@executeAsync
                }
                // HTTP success alone is not enough; the body's status field must also equal
                // "success" before onProductDetailsResponse is called.
                if (response.isSuccessful) {
                    if (response?.body()?.status == "success")
                        callback?.onProductDetailsResponse(response?.body()?.data)
                    else
                        callback?.requestFailed(response?.body()?.message)
                }else
                    callback?.requestFailed(context?.getString(R.string.default_error))

            } catch (e: Exception) {
                callback?.requestFailed(e.message)
            }
        }
    }

    fun validateQuantity(
        quantityInString: String?,
        productUnit: String,
        productId: String?,
        minimumQuantity: Double?
    ) {
        // Strips the unit text before parsing, e.g. "2.5 kg" with unit "kg" gives 2.5. A null
        // input or a non-numeric remainder gives null, which reports invalidQuantity.
        val quantity = quantityInString?.replace(productUnit, "")?.trim()?.toDoubleOrNull()
        // The order of the branches matters. A quantity of "0 kg" fails the positivity check even
        // when the minimum is 1.0. A quantity of "0.5 kg" with a minimum of 1.0 reaches
        // onQtyLessThanMinQty. Only a quantity that passes both checks goes on to the login check.
        when {
            quantity == null || quantity <= 0
                          -> callback?.invalidQuantity()
            minimumQuantity != null && quantity < minimumQuantity
                          -> {
                // A language of 0 selects the English text. Any other value, including a null
                // preference, selects the Malayalam text.
                val message = if (preference?.getLanguage() == 0){
                    "You should purchase a minimum quantity of $minimumQuantity $productUnit. Please change the quantity to proceed further."
                }else{
                    "നിങ്ങൾ കുറഞ്ഞത് $minimumQuantity $productUnit വാങ്ങണം. തുടരുന്നതിന് ദയവായി അളവ് മാറ്റുക."
                }
                callback?.onQtyLessThanMinQty(message)
            }
            else
                          -> {
                // Login is checked only after the quantity is accepted, so a logged-out user with
                // a bad quantity still gets the quantity error.
                if (preference?.getUserId().isNullOrEmpty())
                    callback?.userNotLoggedIn()
                else
                    addProductToCart(quantity, productId)
            }
        }

    }

    private fun addProductToCart(quantity: Double?, productId: String?) {
        Coroutines.executeAsync {
            try {
                val lang = (preference?.getLanguage()!! + 1)
                val response = apiInterface?.addToCart(
                    ApiClient.AUTH_KEY,
                    preference?.getUserId()!!,
                    productId!!,
                    quantity?.toString()!!,
                    lang
                ) ?: run {
                    callback?.requestFailed(context?.getString(R.string.default_error))
                    return@executeAsync
                }
                if (response.isSuccessful) {
                    if (response?.body()?.status == "success")
                        callback?.addToCartSuccess()
                    else
                        callback?.requestFailed(response?.body()?.message)
                }else
                    callback?.requestFailed(context?.getString(R.string.default_error))
            } catch (e: Exception) {
                callback?.requestFailed(e.message)
            }
        }
    }

    fun addToWishList(productId: String) {
        val userId = preference?.getUserId()
        when {
            // The login check happens before any request starts, so no wishlist call is made
            // without a user id.
            userId.isNullOrEmpty() -> callback?.userNotLoggedIn()
            else -> {
                Coroutines.executeAsync {
                    try {
                        val lang = (preference?.getLanguage()!! + 1)
                        val response =
                            apiInterface?.addToWishList(ApiClient.AUTH_KEY, userId, productId, lang) ?: run {
                                callback?.requestFailed(context?.getString(R.string.default_error))
                                return@executeAsync
                            }
                        if (response.isSuccessful) {
                            if (response.body()?.status == "success") {
                                // On success, the server's message is passed on to the callback
                                // for display.
                                callback?.addToWishListSuccess(response.body()?.message)
                            } else {
                                callback?.requestFailed(response.body()?.message)
                            }
                        } else
                            callback?.requestFailed(context?.getString(R.string.default_error))
                    } catch (e: Exception) {
                        callback?.requestFailed(e.message)
                    }
                }
            }
        }
    }

    fun removeFromWishList(productId: String) {
        // This method does not check login first. A null user id fails at userId!! inside the try
        // block and is reported as requestFailed with the exception's message.
        val userId = preference?.getUserId()
        Coroutines.executeAsync {
            try {
                val lang = (preference?.getLanguage()!! + 1)
                val response =
                    apiInterface?.removeFromWishList(ApiClient.AUTH_KEY, userId!!, productId, 0, lang) ?: run {
                        callback?.requestFailed(context?.getString(R.string.default_error))
                        return@executeAsync
                    }
                if (response.isSuccessful) {
                    if (response.body()?.status == "success") {
                        callback?.removedSuccessfully(response.body()?.message)
                    } else {
                        callback?.requestFailed(response.body()?.message)
                    }
                } else
                    callback?.requestFailed(context?.getString(R.string.default_error))
            } catch (e: Exception) {
                callback?.requestFailed(e.message)
            }
        }
    }
}
