/*
 * Fetches the saved user's orders inside Coroutines.executeAsync and reports success or failure to
 * the Context, which must implement IGetOrderList or construction throws ClassCastException.
 */
package com.renladex.brokart.ui.order

import android.content.Context
import com.renladex.brokart.R
import com.renladex.brokart.utils.AppPreference
import com.renladex.brokart.webservice.ApiClient
import com.renladex.brokart.webservice.ApiInterface
import com.renladex.brokart.webservice.Coroutines

class GetOrderListPresenter(var context: Context)
{
    private var preference = AppPreference(context)
    private var apiInterface: ApiInterface? = ApiClient.create(context)
    private var callback = context as IGetOrderList

    fun getOrderList()
    {
        Coroutines.executeAsync {
            try
            {
                // A null apiInterface leaves response null, which takes the default error branch.
                val response = apiInterface?.getOrderList(ApiClient.AUTH_KEY, preference.getUserId(), preference.getLanguage() + 1)
                if(response != null && response.isSuccessful)
                {
                    val orderList = response.body()
                    // A missing body makes this comparison false, so it is reported as a failure
                    // with a null message.
                    if(orderList?.status.equals("success"))
                    {
                        callback.getOrderListSuccess(orderList?.data)
                    }
                    else
                    {
                        callback.getOrderListFailed(orderList?.message)
                    }
                }
                else
                {
                    callback.getOrderListFailed(context.getString(R.string.default_error))
                }
            }
            catch (e: Exception)
            {
                e.printStackTrace()
                // Any exception is reported through the same failure callback, and its message may
                // be null.
                callback.getOrderListFailed(e.message)
            }
        }
    }
}
