/*
 * Checks the registration form in a fixed order. Once every field passes, it posts createAccount
 * from a main-thread coroutine and reports the outcome to the screen through IRegistration.
 */
package com.renladex.brokart.ui.register

import android.content.Context
import com.renladex.brokart.R
import com.renladex.brokart.utils.AppPreference
import com.renladex.brokart.webservice.ApiClient
import com.renladex.brokart.webservice.ApiInterface
import com.renladex.brokart.webservice.Coroutines

class RegistrationPresenter(var context: Context) {

    /**
     * The context must implement IRegistration, or this cast throws when the presenter is built.
     */
    var callback: IRegistration = context as IRegistration
    var apiInterface: ApiInterface = ApiClient.create(context)
    var preference = AppPreference(context)

    /**
     * Only the first bad field is reported; the account is created when all of them pass.
     */
    fun validateInputs(phoneNumber: String, name: String, password: String, confirmPassword: String) {
        // Lengths are counted in characters: "900" fails the 10-character phone check and "sec"
        // fails the 6-character password one. An empty name with a short phone reports only
        // invalidName.
        if (name.isEmpty())
            callback.invalidName()
        else if (phoneNumber.length < 10)
            callback.invalidPhoneNumber()
        else if (password.length < 6)
            callback.invalidPassword()
        else if (password != confirmPassword)
            callback.invalidConfirmPassword()
        else
            createAccount(name, phoneNumber, password)
    }

    private fun createAccount(name: String, phoneNumber: String, password: String) {
        Coroutines.executeAsync {
            try {
                // The language id is the stored language plus one, so stored 0 is sent as 1.
                val response = apiInterface.createAccount(ApiClient.AUTH_KEY, name, phoneNumber, password, preference.getLanguage() + 1)
                if (response.isSuccessful) {
                    // An HTTP success can still carry a failed status; its server message,
                    // possibly null, is passed on.
                    if (response.body()?.status == "success")
                        callback.onRegistrationSuccess(response.body()?.data)
                    else
                        callback.onRegistrationFailed(response.body()?.message)
                } else {
                    callback.onRegistrationFailed(context.getString(R.string.default_error))
                }
            } catch (e: Exception) {
                // A connectivity failure from the client's interceptor arrives here as an
                // exception whose message is NoConnectivityException.errorMessage.
                callback.onRegistrationFailed(e.message)
            }
        }
    }
}
