/*
 * Runs the OTP verification screen's logic and reports every outcome through the context, which it
 * casts to IOtpValidation. startTimer runs a 60-second countdown that reports whole seconds left.
 * validateOtp checks the code's length before verifyUser calls the verification endpoint inside
 * Coroutines.executeAsync. On a "success" status, verifyUser starts UpdateTokenService with the
 * user id and stored token, then hands the response data to the callback. resendOtp handles
 * responses the same way, and saveUserData stores the verified user's fields in AppPreference.
 */
package com.renladex.brokart.ui.otp

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer

import com.renladex.brokart.R
import com.renladex.brokart.pushNotification.UpdateTokenService
import com.renladex.brokart.utils.AppPreference
import com.renladex.brokart.webservice.ApiClient
import com.renladex.brokart.webservice.ApiInterface
import com.renladex.brokart.webservice.Coroutines

class OtpValidationPresenter(val context: Context) {

    /**
     * The context must implement IOtpValidation, or construction fails with a ClassCastException.
     */
    var otpCallback: IOtpValidation? = context as IOtpValidation
    var apiInterface: ApiInterface? = ApiClient.create(context)
    var preference: AppPreference? = AppPreference(context)

    fun startTimer() {
        // Each call starts a new timer and never cancels earlier ones, so two calls produce two
        // streams of ticks.
        object: CountDownTimer(60000, 1000) {
            override fun onFinish() {
                otpCallback?.onTimerFinished()
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 59,999 ms left is reported as 59.
                otpCallback?.onTimerTick(millisUntilFinished / 1000)
            }

        }.start()
    }

    fun validateOtp(otp: String, phoneNumber: String, userId: String, otpType: Int?) {

        // A code shorter than four characters, including an empty one, goes to invalidOtp instead
        // of the network call.
        if (otp.isNotEmpty() && otp.length >= 4) {
            // A null otpType throws here, before the async block and outside its try.
            verifyUser(otp, phoneNumber, userId, otpType!!)
        } else {
            otpCallback?.invalidOtp()
        }
    }

    private fun verifyUser(otp: String, phoneNumber: String, userId: String, otpType: Int) {

        Coroutines.executeAsync({
            try {
                // The stored language value is sent shifted by one, for example 0 becomes 1. A
                // null value throws inside the try and is reported as a failure.
                val language = preference?.getLanguage()!! + 1
                val response = apiInterface?.userVerification(
                    ApiClient.AUTH_KEY,
                    phoneNumber,
                    otp,
                    userId,
                    otpType,
                    language
                )
                if (response != null && response.isSuccessful) {

                    // The match is case-sensitive, and a null status counts as a failure.
                    if (response.body()?.status.equals("success", false)) {

                        // The token service is started before the success callback fires.
                        val intent = Intent(context, UpdateTokenService::class.java)
                        intent.putExtra(context.getString(R.string.user_id), userId)
                        intent.putExtra(context.getString(R.string.token), preference?.getToken())
                        context.startService(intent)

                        otpCallback?.otpValidationSuccess(response.body()?.data)
                    } else {
                        otpCallback?.otpValidationFailed(response.body()?.message)
                    }
                } else {
                    otpCallback?.otpValidationFailed(context.getString(R.string.default_error))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                otpCallback?.otpValidationFailed(e.message)
            }
        })
    }

    fun resendOtp(phoneNumber: String, userId: String) {

        Coroutines.executeAsync({
            try {
                val language = preference?.getLanguage()!! + 1
                val response = apiInterface?.resendOtp(ApiClient.AUTH_KEY, phoneNumber, userId, language)
                if (response != null && response.isSuccessful) {

                    if (response.body()?.status.equals("success", false)) {
                        otpCallback?.resendOtpSuccess()
                    } else {
                        otpCallback?.otpValidationFailed(response.body()?.message)
                    }
                } else {
                    otpCallback?.otpValidationFailed(context.getString(R.string.default_error))
                }
            } catch (e: Exception) {
                // Resend errors reuse otpValidationFailed, so the screen cannot tell them from
                // verification errors.
                otpCallback?.otpValidationFailed(e.message)
            }
        })

    }

    fun saveUserData(phoneNumber: String?, userId: String?, name: String?) {
        preference?.setUserId(userId)
        preference?.setName(name)
        preference?.setPhoneNumber(phoneNumber)
        // 1 marks the stored phone number as verified.
        preference?.setPhoneVerified(1)
    }
}
