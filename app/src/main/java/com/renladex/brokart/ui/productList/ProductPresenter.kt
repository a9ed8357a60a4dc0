/*
 * Fetches one category's products from the API and passes the outcome to the IProduct callback,
 * which is taken from the context. The constructor builds the API client and the preferences from
 * that same context. getProductList runs the request inside Coroutines.executeAsync and sends the
 * auth key, the category, the stored user id and a language value.
 */
package com.renladex.brokart.ui.productList

import android.content.Context

import com.renladex.brokart.R
import com.renladex.brokart.utils.AppPreference
import com.renladex.brokart.webservice.ApiClient
import com.renladex.brokart.webservice.ApiInterface
import com.renladex.brokart.webservice.Coroutines
import com.renladex.brokart.webservice.NoConnectivityException

class ProductPresenter(context: Context?) {

    var context: Context? = null
    private var callback: IProduct? = null
    private var apiInterface: ApiInterface? = null
    private var preference: AppPreference? = null

    init {
        this.context = context
        // This throws when the context is null or does not implement IProduct.
        this.callback = context as IProduct
        apiInterface = ApiClient.create(context)
        preference = AppPreference(context)
    }

    fun getProductList(categoryId: String) {
        Coroutines.executeAsync {
            try {
                val language = preference!!.getLanguage()
                val response = apiInterface?.getProductList(
                    ApiClient.AUTH_KEY,
                    categoryId, preference!!.getUserId()!!, language + 1
                )

                // An HTTP success whose body is null, or whose status is neither "success" nor
                // "error", triggers no callback.
                if (response != null && response.isSuccessful) {
                    val body = response.body()
                    if (body != null && body.status == "success") {
                        callback?.onProductListSuccess(body.data)
                    } else if (body != null && body.status == "error") {
                        callback?.onProductListFailed(body.message)
                    }
                } else {
                    // A non-successful HTTP response is reported with the generic default_error
                    // text.
                    callback?.onProductListFailed(context?.getString(R.string.default_error))
                }
            } catch (ex: Exception) {
                // A connectivity failure keeps its exact message so the activity can show the
                // network dialog. Every other exception, including a missing user id caught by !!,
                // becomes default_error.
                if (ex.message == NoConnectivityException.errorMessage) {
                    callback?.onProductListFailed(ex.message)
                } else {
                    callback?.onProductListFailed(context?.getString(R.string.default_error))
                }
            }
        }
    }

}
