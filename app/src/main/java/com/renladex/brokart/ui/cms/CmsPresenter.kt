/*
 * Fetches CMS content of a given type in the background and sends either the content or an error
 * message to the ICms host.
 */
package com.renladex.brokart.ui.cms

import android.content.Context
import com.renladex.brokart.R
import com.renladex.brokart.utils.AppPreference
import com.renladex.brokart.webservice.ApiClient
import com.renladex.brokart.webservice.ApiInterface
import com.renladex.brokart.webservice.Coroutines

class CmsPresenter(var context: Context) {

    var apiInterface: ApiInterface? = ApiClient.create(context)
    /**
     * The context must implement ICms, or this cast throws ClassCastException during construction.
     */
    var callback: ICms? = context as ICms
    var preference: AppPreference? = AppPreference(context)

    fun getCmsData(type: Int) {
        Coroutines.executeAsync {
            try {
                // The stored language is offset by one before sending; if getLanguage returns
                // null, !! throws and the catch reports it.
                val language = preference?.getLanguage()!! + 1
                val response = apiInterface?.cms(ApiClient.AUTH_KEY, type, language)
                // A null or unsuccessful HTTP response gives the generic default_error; a
                // successful body still needs status "success".
                when (response != null && response.isSuccessful) {
                    true -> {
                        val output = response.body()
                        if (output?.status == "success") {
                            callback?.onCmsDataSuccess(output.data?.cms_content)
                        } else {
                            callback?.onCmsFailed(output?.message)
                        }
                    }
                    false -> {
                        callback?.onCmsFailed(context.getString(R.string.default_error))
                    }
                }
            } catch (e: Exception) {
                // The exception's message is forwarded and may be null.
                callback?.onCmsFailed(e.message)
            }
        }
    }

}
