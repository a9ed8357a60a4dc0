/*
 * Runs cart requests for a view that implements ICart. Each public call either answers at once or
 * starts a job through Coroutines.executeAsync, adds that Job to jobs, and reports back through
 * callback. The three network calls share one path: they read the user id and language from
 * preference and call apiInterface. An HTTP success with status "success" then goes to a success
 * callback, and anything else goes to onFailed. cancelJob cancels each stored job with the
 * cancel_coroutine_job message, which every catch block compares against so that a cancellation is
 * not shown as an error.
 */
package com.renladex.brokart.ui.cart

import android.content.Context
import com.renladex.brokart.R
import com.renladex.brokart.utils.AppPreference
import com.renladex.brokart.webservice.ApiClient
import com.renladex.brokart.webservice.ApiInterface
import com.renladex.brokart.webservice.Coroutines
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel

class CartPresenter(var context: Context?, var callback: ICart) {

    /**
     * Every request this presenter starts, so cancelJob stops all of them and the view can tell
     * which were cancelled.
     */
    val jobs = ArrayList<Job>()
    var preference: AppPreference? = AppPreference(context)
    var apiInterface: ApiInterface? = ApiClient.create(context)

    fun getCart() {

        // A null or empty user id ends here with userNotLoggedIn and starts no job.
        if (preference?.getUserId().isNullOrEmpty()) {
            callback.userNotLoggedIn()
            return
        }

        jobs += Coroutines.executeAsync(work = {

            try {

                // The stored language value is sent plus one, so 0 becomes languageId 1; if the
                // preference holds no language, !! throws here and the catch block handles it.
                val languageId = preference?.getLanguage()!! + 1
                val response =
                    apiInterface?.listCart(
                        ApiClient.AUTH_KEY,
                        preference?.getUserId()!!,
                        languageId
                    )

                // A null apiInterface leaves response null, which falls through to the
                // default_error branch just like an HTTP failure.
                if (response != null && response.isSuccessful) {

                    val responsePojo = response.body()
                    // A null body gives a null status, so it goes to onFailed with a null message.
                    if (responsePojo?.status == "success") {

                        callback.onCartListSuccess(responsePojo?.data)

                    } else {
                        callback.onFailed(responsePojo?.message)
                    }

                } else {
                    callback.onFailed(context?.getString(R.string.default_error))
                }
            } catch (ex: Exception) {

                // cancelJob's message comes back as this exception's message, so cancelled jobs
                // stay silent while any other failure is passed on.
                if (ex.message != context?.getString(R.string.cancel_coroutine_job)) {
                    callback.onFailed(ex.message)
                }
            }

        })
    }

    fun removeFromCart(cartId: String) {

        jobs += Coroutines.executeAsync(work = {

            try {

                val languageId = preference?.getLanguage()!! + 1
                val response =
                    apiInterface?.removeFromCart(
                        ApiClient.AUTH_KEY,
                        cartId,
                        preference?.getUserId()!!,
                        languageId
                    )

                if (response != null && response.isSuccessful) {

                    val responsePojo = response.body()
                    if (responsePojo?.status == "success") {

                        // cartId is passed back so the view can drop that line wherever it now is.
                        callback.productRemoved(responsePojo.data, cartId)

                    } else {
                        callback.onFailed(responsePojo?.message)
                    }

                } else {
                    callback.onFailed(context?.getString(R.string.default_error))
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                if (ex.message != context?.getString(R.string.cancel_coroutine_job)) {
                    callback.onFailed(ex.message)
                }
            }

        })
    }

    fun cancelJob() {
        // Needs a non-null context; every job in the list is cancelled, including finished ones,
        // where cancel has no effect.
        jobs.forEach { it.cancel(context!!.getString(R.string.cancel_coroutine_job)) }
    }

    fun updateCart(quantity: Double, cartId: String, productId: String) {

        jobs += Coroutines.executeAsync(work = {

            try {

                val languageId = preference?.getLanguage()!! + 1
                // quantity is sent as Kotlin's Double text, so 2.0 goes out as "2.0".
                val response =
                    apiInterface?.updateCart(
                        ApiClient.AUTH_KEY,
                        preference?.getUserId()!!,
                        productId,
                        quantity.toString(),
                        cartId,
                        languageId
                    )

                if (response != null && response.isSuccessful) {

                    val responsePojo = response.body()
                    if (responsePojo?.status == "success") {

                        // An update answers with the whole cart Data and reuses the same success
                        // callback as getCart.
                        callback.onCartListSuccess(responsePojo?.data)

                    } else {
                        callback.onFailed(responsePojo?.message)
                    }

                } else {
                    callback.onFailed(context?.getString(R.string.default_error))
                }
            } catch (ex: Exception) {

                if (ex.message != context?.getString(R.string.cancel_coroutine_job)) {
                    callback.onFailed(ex.message)
                }
            }

        })
    }

    fun placeOrderButtonClick(cartItemList: ArrayList<Products>) {
        if (!isOutOfStockInCart(cartItemList)) {
            callback.placeOrderSuccess()
        } else {
            callback.productOutOfStock()
        }
    }

    /**
     * Returns true at the first item whose stock_status is 0; an empty list returns false, so
     * placeOrderButtonClick reports placeOrderSuccess.
     */
    private fun isOutOfStockInCart(cartItemList: ArrayList<Products>): Boolean {
        for (item in cartItemList) {
            if (item.stock_status == 0) {
                return true
            }
        }
        return false
    }

}
