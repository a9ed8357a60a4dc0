package com.renladex.brokart.ui.otp

/**
 * Implemented by the OTP screen; OtpValidationPresenter and SMSReceiver report to it.
 */
interface IOtpValidation {
    fun onTimerTick(secondsLeft: Long)
    fun onTimerFinished()
    fun invalidOtp()
    fun otpValidationSuccess(data: Data?)
    fun otpValidationFailed(message: String?)
    fun resendOtpSuccess()
    fun otpReceived(otp: String)
}
