/*
 * Fetches the user's wish list and removes products from it through the web API, reporting each
 * outcome to the hosting context. The constructor casts the context to IWishList, so a context
 * that does not implement it throws on creation. Both calls read the user id and language from
 * AppPreference and run the request through Coroutines.executeAsync. A "success" status goes to
 * the matching success callback, and every other outcome goes to wishListFailure.
 */
package com.renladex.brokart.ui.wishList

import android.content.Context
import com.renladex.brokart.R
import com.renladex.brokart.utils.AppPreference
import com.renladex.brokart.webservice.ApiClient
import com.renladex.brokart.webservice.ApiInterface
import com.renladex.brokart.webservice.Coroutines

class WishListPresenter (var context: Context){

    var callback: IWishList? = context as IWishList
    var preference: AppPreference?= AppPreference(context)
    var apiInterface: ApiInterface? = ApiClient.create(context)

    fun getWishList(){
        // The user id is read before the async block. A null id then fails at the !! inside the
        // try, so it is reported through wishListFailure.
        val userId = preference?.getUserId()
        Coroutines.executeAsync {
            try {
                // The stored language value is sent plus one. A null language throws here and is
                // caught below.
                val language = preference?.getLanguage()!! + 1
                val response =
                    apiInterface?.getWishList(
                        ApiClient.AUTH_KEY,userId!!, language)
                // A null response (no apiInterface) or an unsuccessful HTTP status both report the
                // default error string.
                if (response != null && response.isSuccessful) {
                    val body = response.body()
                    if (body?.status == "success") {
                        callback?.getWishListSuccess(response.body()?.data)
                    } else {
                        callback?.wishListFailure(response.body()?.message)
                    }
                } else {
                    callback?.wishListFailure(context.getString(R.string.default_error))
                }
            } catch (e: Exception) {
                callback?.wishListFailure(e.message)
            }
        }
    }

    fun removeFromWishList(data: WishListData){
        val userId = preference?.getUserId()
        Coroutines.executeAsync {
            try {
                val language = preference?.getLanguage()!! + 1
                val response = apiInterface?.removeFromWishList(ApiClient.AUTH_KEY,userId!!,data.product_id,0,language)
                if (response != null && response.isSuccessful) {
                    val body = response.body()
                    if (body?.status == "success") {
                        // The same WishListData passed in is handed back, so the receiver knows
                        // which entry was removed.
                        callback?.removedSuccessfully(data, response.body()?.message)
                    } else {
                        callback?.wishListFailure(response.body()?.message)
                    }
                } else {
                    callback?.wishListFailure(context.getString(R.string.default_error))
                }
            } catch (e: Exception) {
                callback?.wishListFailure(e.message)
            }
        }
    }

}
