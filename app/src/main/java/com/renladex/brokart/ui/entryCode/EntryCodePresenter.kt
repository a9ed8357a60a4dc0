/*
 * Checks an entry code locally and then with a server, and reports the outcome through IEntryCode
 * callbacks. The constructor casts the given context to IEntryCode, so the hosting screen must
 * implement it, and it builds the API client from that same context. verifyEntryCode turns down
 * short codes at once. Otherwise it runs the request inside Coroutines.executeAsync and maps the
 * reply, a non-success status or a thrown exception to a callback.
 */
package com.renladex.brokart.ui.entryCode

import android.content.Context
import com.renladex.brokart.R
import com.renladex.brokart.webservice.ApiClient
import com.renladex.brokart.webservice.ApiInterface
import com.renladex.brokart.webservice.Coroutines
import retrofit2.Response

class EntryCodePresenter(var context: Context) {

    var callback: IEntryCode?
    var apiInterface: ApiInterface? = null

    init {
        // This cast throws ClassCastException if the context does not implement IEntryCode.
        callback = context as IEntryCode
        apiInterface = ApiClient.create(context)
    }

    fun verifyEntryCode(code: String) {
        println("User entered Entry Code")
        // A code under three characters, such as "ab" with length 2, never reaches the server and
        // only triggers invalidCode.
        if (code.isEmpty() || code.length < 3)
            callback?.invalidCode()
        else {
            Coroutines.executeAsync(
                work = {
                    try {
                        // If apiInterface is null, the response is null and the else branch
                        // reports the default error.
                        val response = apiInterface?.verifyEntryCode(ApiClient.AUTH_KEY, code)
                        when {
                            response != null && response.isSuccessful -> {
                                // The status match is case-sensitive because ignoreCase is false,
                                // so a missing body or status does not match and takes the failure
                                // path.
                                if ((response.body() as EntryCodeResponse?)?.status.equals(
                                        "success",
                                        false
                                    )
                                ) {
                                    callback?.entryCodeValidationSuccess()
                                } else {
                                    callback?.entryCodeValidationFailed((response.body() as EntryCodeResponse?)?.message)
                                }
                            }
                            else -> {
                                // Non-2xx HTTP replies land here with a generic localized message
                                // instead of the server's text.
                                callback?.entryCodeValidationFailed(context.getString(R.string.default_error))
                            }
                        }
                    } catch (exception: Exception) {
                        // Exceptions from the call pass their message on, and the activity
                        // compares it with NoConnectivityException.errorMessage.
                        callback?.entryCodeValidationFailed(exception.message)
                    }
                })
        }
    }
}
