/*
 * Drives the order confirmation screen. It fetches an order summary and, once the delivery form
 * passes its checks, submits the order. Every outcome is reported through the IOrderConfirmation
 * callback. Both network calls run inside Coroutines.executeAsync and send the stored user id and
 * language. validateInputs is the only public route to placeOrder, so an order is sent only after
 * all its checks pass.
 */
package com.renladex.brokart.ui.placeOrder

import android.content.Context

import com.renladex.brokart.R
import com.renladex.brokart.utils.AppPreference
import com.renladex.brokart.webservice.ApiClient
import com.renladex.brokart.webservice.ApiInterface
import com.renladex.brokart.webservice.Coroutines

class OrderConfirmationPresenter(context: Context) {

    var context: Context = context
    /**
     * The context must implement IOrderConfirmation, or this cast throws ClassCastException when
     * the presenter is built.
     */
    var callback: IOrderConfirmation? = context as IOrderConfirmation
    var preference: AppPreference? = AppPreference(context)
    var apiInterface: ApiInterface? = ApiClient.create(this.context)

    /**
     * Even a reply with status "success" can end in productOutOfStock or orderTimeExceeded instead
     * of getOrderSummarySuccess, depending on its message.
     */
    fun getOrderSummary() {
        Coroutines.executeAsync {
            try {
                val language = preference!!.getLanguage() + 1
                val response = apiInterface?.orderSummary(
                    ApiClient.AUTH_KEY,
                    preference!!.getUserId()!!,
                    language
                )

                // A null response (no apiInterface) or an unsuccessful HTTP reply falls through to
                // the generic default_error text.
                if (response != null && response.isSuccessful) {
                    if (response.body()?.status == "success") {

                        // The match ignores case, so "PRODUCTS OUT OF STOCK" also counts, and it
                        // is checked before the deadline message.
                        if (response.body()?.message.equals("Products out of stock", true)) {
                            callback?.productOutOfStock()
                            return@executeAsync
                        }

                        if (response.body()?.message.equals(
                                "Couldn't order after deadline",
                                true
                            )
                        ) {
                            callback?.orderTimeExceeded()
                            return@executeAsync
                        }

                        callback?.getOrderSummarySuccess(response.body()?.data)

                        return@executeAsync
                    }

                    // The server answered, but with a status other than "success"; its message,
                    // possibly null, is passed on as-is.
                    callback?.processFailed(response.body()?.message)
                    return@executeAsync
                }

                callback?.processFailed(context.getString(R.string.default_error))
            } catch (e: Exception) {
                e.printStackTrace()

                // Any thrown exception, including one from the !! on the user id, is reported with
                // its message, which may be null.
                callback?.processFailed(e.message)
            }
        }
    }

    /**
     * Checks the fields in a fixed order and reports only the first failure, then stops.
     */
    fun validateInputs(
        deliveryAddress: String,
        pinCode: String,
        deliveryType: String?,
        selectedTimeSlot: String?
    ) {
        if (deliveryAddress.isEmpty()) {
            callback?.invalidDeliveryAddress()
            return
        }

        // Any pin code shorter than six characters fails, e.g. "56001" (5 chars), while a
        // seven-character value passes.
        if (pinCode.isEmpty() || pinCode.length < 6) {
            callback?.invalidPinCode()
            return
        }

        if (deliveryType == null) {
            callback?.invalidDeliveryType()
            return
        }

        if (selectedTimeSlot == null) {
            callback?.invalidDeliveryTimeSlot()
            return
        }

        placeOrder(deliveryAddress, pinCode, deliveryType, selectedTimeSlot)
    }

    /**
     * Handles responses like getOrderSummary, except that any "success" status maps straight to
     * confirmOrderSuccess without looking at the message.
     */
    private fun placeOrder(
        deliveryAddress: String,
        pinCode: String,
        deliveryType: String,
        selectedTimeSlot: String
    ) {
        Coroutines.executeAsync {
            try {
                val language = preference!!.getLanguage() + 1
                val response = apiInterface?.placeOrder(
                    ApiClient.AUTH_KEY,
                    preference!!.getUserId()!!,
                    selectedTimeSlot,
                    deliveryAddress,
                    pinCode,
                    deliveryType,
                    language
                )

                if (response != null && response.isSuccessful) {
                    if (response.body()?.status == "success") {
                        callback?.confirmOrderSuccess()
                        return@executeAsync
                    }

                    callback?.processFailed(response.body()?.message)
                    return@executeAsync
                }

                callback?.processFailed(context.getString(R.string.default_error))
            } catch (e: Exception) {
                callback?.processFailed(e.message)
            }
        }
    }
}
