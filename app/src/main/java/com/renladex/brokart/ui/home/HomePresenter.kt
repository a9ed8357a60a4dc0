/*
 * Fetches the category list and banner images in a coroutine job and reports the result to an
 * IHome callback. The job is stored so the caller can cancel it or check whether it was cancelled.
 */
package com.renladex.brokart.ui.home

import android.content.Context
import com.renladex.brokart.R
import com.renladex.brokart.utils.AppPreference
import com.renladex.brokart.webservice.ApiClient
import com.renladex.brokart.webservice.ApiInterface
import com.renladex.brokart.webservice.Coroutines
import com.renladex.brokart.webservice.NoConnectivityException
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel

class HomePresenter(val context: Context?,val homeCallback: IHome) {
    var apiInterface: ApiInterface? = null
    var preference:AppPreference? = null
    var job: Job? = null

    init {
        apiInterface = ApiClient.create(context)
        preference = AppPreference(context)
    }

    fun getCategoryList(){

        job = Coroutines.executeAsync{
            try {
                val responseBody = apiInterface?.getCategoryList(ApiClient.AUTH_KEY, (preference?.getLanguage()!!+1))
                if (responseBody != null && responseBody.isSuccessful) {
                    val data = responseBody.body()
                    // A successful HTTP response still carries a status field: success passes the
                    // data on, and error passes the server message.
                    if (data?.status == "success") {
                        homeCallback.onGetCategorySuccess(data.data)
                    }else if(data?.status == "error"){
                        homeCallback.onGetCategoryFailed(data.message)
                    }
                }else{
                    homeCallback.onGetCategoryFailed(context?.getString(R.string.default_error))
                }
            }catch (e:Exception){
                // Connectivity errors keep their message so the fragment can show the network
                // dialog.
                if(e.message == NoConnectivityException.errorMessage){
                    homeCallback.onGetCategoryFailed(e.message)
                }else{
                    // cancelJob uses this same string as its cancel message, so a cancelled
                    // request reports no failure.
                    if(e.message != context?.getString(R.string.cancel_coroutine_job)){
                        homeCallback.onGetCategoryFailed(context?.getString(R.string.default_error))
                    }
                }

            }
        }
    }


    fun cancelJob(){
        if (job != null) {
            job?.cancel(context?.getString(R.string.cancel_coroutine_job)!!)
        }
    }
}
