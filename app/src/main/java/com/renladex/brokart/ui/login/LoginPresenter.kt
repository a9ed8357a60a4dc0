/*
 * Logs a user in against the web service and reports the outcome to the screen that created it,
 * which must implement ILogin. validateInputs checks phone and password lengths first and only
 * then calls login. login runs the request inside Coroutines.executeAsync, and on success copies
 * the returned profile into AppPreference. An unverified account stops there; any other successful
 * login also starts UpdateTokenService with the stored user id and token. Every outcome, including
 * exceptions, ends in exactly one ILogin callback, except a status that is neither "success" nor
 * "error".
 */
package com.renladex.brokart.ui.login

import android.content.Context
import android.content.Intent
import com.renladex.brokart.R
import com.renladex.brokart.pushNotification.UpdateTokenService
import com.renladex.brokart.utils.AppPreference
import com.renladex.brokart.webservice.ApiClient
import com.renladex.brokart.webservice.ApiInterface
import com.renladex.brokart.webservice.Coroutines
import com.renladex.brokart.webservice.NoConnectivityException
import retrofit2.Response

class LoginPresenter(var context: Context) {



    private var callback: ILogin? = null

    private var apiInterface: ApiInterface? = null
    private var preferences: AppPreference? = null

    init {
        // The cast throws ClassCastException at construction if the context does not implement
        // ILogin.
        callback = context as ILogin
        apiInterface = ApiClient.create(context)
        preferences = AppPreference(context)
    }


    fun validateInputs(phoneNumber: String, password: String) {
        // Phone is checked before password, so "98765" (5 characters) reports only
        // invalidPhoneNumber even when the password is also too short.
        if (phoneNumber.isEmpty() || phoneNumber.length < 10)
            callback?.invalidPhoneNumber()
        else if (password.isEmpty() || password.length < 6)
            callback?.invalidPassword()
        else
            login(phoneNumber, password)
    }


    fun login(phoneNumber: String, password: String) {
        // Every callback and preference write below runs inside this block.
        Coroutines.executeAsync {

            try {
                val loginResponse: Response<LoginResponse>? =
                    apiInterface?.login(
                        ApiClient.AUTH_KEY,
                        phoneNumber,
                        password,
                        preferences!!.getLanguage() + 1
                    )
                // A null response or a non-2xx HTTP code both map to the generic default_error
                // message.
                if (loginResponse != null && loginResponse.isSuccessful) {
                    // The status comparison is case-sensitive.
                    if (loginResponse.body()?.status.equals("success")) {
                        preferences?.setUserId(loginResponse.body()?.data?.user_id)
                        preferences?.setName(loginResponse.body()?.data?.name)
                        preferences?.setPhoneNumber(loginResponse.body()?.data?.user_phone)
                        preferences?.setAddress(loginResponse.body()?.data?.user_address)
                        preferences?.setPinCode(loginResponse.body()?.data?.user_pincode)
                        preferences?.setUserImage(loginResponse.body()?.data?.user_image)
                        preferences?.setPhoneVerified(loginResponse.body()?.data?.user_status)
                        // The profile is already saved at this point, so an unverified user's
                        // details stay stored; the early return skips the token service and
                        // onLoginSuccess.
                        if (loginResponse.body()?.data?.user_status == 0) {
                            callback?.onAccountNotVerified(loginResponse.body()?.data)
                            return@executeAsync
                        }

                        // The token comes from preferences, so it must already have been stored
                        // there.
                        val updateTokenService =
                            Intent(context, UpdateTokenService::class.java)
                        updateTokenService.putExtra(
                            context.getString(R.string.user_id),
                            preferences?.getUserId()
                        )
                        updateTokenService.putExtra(
                            context.getString(R.string.token),
                            preferences?.getToken()
                        )
                        context.startService(updateTokenService)
                        callback?.onLoginSuccess()
                    } else if (loginResponse.body()?.status.equals("error"))
                        // The blocked message is matched ignoring case; any other error message is
                        // passed through unchanged.
                        if (loginResponse.body()?.message.equals(
                                "Your account is blocked",
                                ignoreCase = true
                            ))
                            callback?.onAccountBlocked()
                        else
                            callback?.onLoginFailed(loginResponse.body()?.message)


                } else {
                    callback?.onLoginFailed(context.getString(R.string.default_error))
                }
            } catch (e: Exception) {
                // Only the no-connectivity message reaches the user as is; every other exception
                // becomes default_error.
                if (e.message == NoConnectivityException.errorMessage) {
                    callback?.onLoginFailed(e.message)
                } else {
                    callback?.onLoginFailed(context.getString(R.string.default_error))
                }
            }
        }
    }


}
