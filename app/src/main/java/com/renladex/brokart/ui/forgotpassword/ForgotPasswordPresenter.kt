/*
 * Checks the entered number and, if it is long enough, requests a reset OTP inside
 * Coroutines.executeAsync, reporting every outcome through IForgotPassword.
 */
package com.renladex.brokart.ui.forgotpassword

import android.content.Context

import com.renladex.brokart.R
import com.renladex.brokart.utils.AppPreference
import com.renladex.brokart.webservice.ApiClient
import com.renladex.brokart.webservice.ApiInterface
import com.renladex.brokart.webservice.Coroutines

class ForgotPasswordPresenter(var context: Context) {
    /**
     * The context must implement IForgotPassword, or this cast throws during construction.
     */
    var callback: IForgotPassword = context as IForgotPassword
    var apiInterface: ApiInterface = ApiClient.create(context)
    var preference = AppPreference(context)

    fun validatePhone(phoneNumber: String) {
        // Only length is checked: "12345" fails, while any text of 10 or more characters goes to
        // the server.
        if(phoneNumber.isEmpty() || phoneNumber.length < 10)
            callback.invalidPhoneNumber()
        else
            validateUser(phoneNumber)
    }

    private fun validateUser(phoneNumber : String) {
        Coroutines.executeAsync {
            try {
                var languageCode = preference.getLanguage()

                // the server expects the language index starting at 1
                val response = apiInterface.forgotPassword(ApiClient.AUTH_KEY, phoneNumber,languageCode+1)
                if (response.isSuccessful) {
                    // A null body or a status other than exactly "success" reports failure with
                    // the body's message, which may be null.
                    if(response.body()?.status.equals("success"))
                        callback.otpGeneratedSuccess(response.body()?.data)
                    else
                        callback.otpGenerationFailed(response.body()?.message)
                } else {
                    callback.otpGenerationFailed(context.getString(R.string.default_error))
                }
            } catch (ex: Exception) {
                // The raw message lets the activity detect connectivity errors.
                callback.otpGenerationFailed(ex.message)
            }
        }
    }
}
