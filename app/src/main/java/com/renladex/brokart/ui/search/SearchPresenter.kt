/*
 * Runs a keyword search for a callback-driven search screen. validateInputs rejects an empty or
 * null keyword and otherwise starts search, which cancels any earlier search job and launches a
 * new one through Coroutines.executeAsync. The new job calls the search API with the auth key, the
 * keyword, the stored user id and a language value. It reports the outcome through exactly one
 * ISearch callback. The job field is shared by search and cancelJob, and the cancellation message
 * set in cancelJob is what lets the catch block tell a cancellation apart from a real error.
 */
package com.renladex.brokart.ui.search

import android.content.Context
import com.renladex.brokart.R
import com.renladex.brokart.utils.AppPreference
import com.renladex.brokart.webservice.ApiClient
import com.renladex.brokart.webservice.ApiInterface
import com.renladex.brokart.webservice.Coroutines
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel

class SearchPresenter(var context: Context?, var callback: ISearch) {

    private var apiInterface: ApiInterface? = ApiClient.create(context)
    private var preference: AppPreference? = AppPreference(context)
    private var job: Job? = null

    fun validateInputs(keyword: String?) {

        if (keyword.isNullOrEmpty()) {
            callback.invalidKeyword()
            return
        }
        search(keyword)

    }

    private fun search(keyword: String) {

        // An earlier job that is still running is cancelled before a new one is stored, so two
        // searches never share the field.
        if (job != null) cancelJob()

        job = Coroutines.executeAsync {

            try {

                // The stored language value is offset by one before it is sent, so a stored 0 goes
                // to the API as 1.
                val languageID: Int = preference!!.getLanguage() + 1

                val searchResponse =
                    apiInterface?.search(
                        ApiClient.AUTH_KEY,
                        keyword,
                        preference?.getUserId()!!,
                        languageID
                    )

                // A null response (no ApiInterface) and a non-2xx HTTP status both fall through to
                // the generic error string.
                if (searchResponse != null && searchResponse.isSuccessful) {

                    // Only an exact "success" status passes data on, and that data may still be
                    // null. The exact message "No match found" maps to noMatchFound, and any other
                    // message goes to onSearchFailed unchanged.
                    if (searchResponse.body()?.status == "success")
                        callback.searchSuccess(searchResponse.body()?.data)
                    else if (searchResponse.body()?.message == "No match found")
                        callback.noMatchFound()
                    else callback.onSearchFailed(searchResponse.body()?.message)

                } else callback.onSearchFailed(context?.getString(R.string.default_error))

            } catch (e: Exception) {

                // A cancelled job is not reported as a failure
                if (e.message != context?.getString(R.string.cancel_coroutine_job))
                    // This also covers a null preference or user id, since the !! operators throw
                    // inside this try block.
                    callback.onSearchFailed(e.message)

            }

        }


    }

    fun cancelJob() {
        // The message given here becomes the CancellationException message that the catch block
        // compares against.
        job?.cancel(context?.getString(R.string.cancel_coroutine_job)!!)
    }


}
