/*
 * Runs the code-entry step for the phone number and user id in the starting intent. The presenter
 * drives the countdown, validation, resend and saving of the user, reporting through the
 * IOtpValidation callbacks. SMSReceiver only fills the input via otpReceived, so submitting stays
 * with the user. When the countdown ends, the timer text gives way to the resend link; a
 * successful resend swaps them back and restarts the countdown. Success saves the user and opens
 * the profile or Home depending on otp_type.
 */
package com.renladex.brokart.ui.otp

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.renladex.brokart.R
import com.renladex.brokart.ui.base.BaseActivity
import com.renladex.brokart.ui.home.HomeActivity
import com.renladex.brokart.ui.profile.ProfileActivity
import com.renladex.brokart.utils.hide
import com.renladex.brokart.utils.show
import com.renladex.brokart.utils.showDialog
import com.renladex.brokart.utils.toast
import com.renladex.brokart.webservice.NoConnectivityException

/**
 * Validates the code sent to phone_number. otp_type 1 verifies a new account and goes on to the
 * profile; otp_type 2 answers a forgot-password request and goes back to Home signed in.
 */
class OtpValidationActivity : BaseActivity(), IOtpValidation, View.OnClickListener {

    private lateinit var presenter: OtpValidationPresenter
    /**
     * Constructed with this activity before onCreate; registered in onCreate and unregistered in
     * onDestroy, so each screen instance listens only while it exists.
     */
    private val smsReceiver = SMSReceiver(this)
    private var phoneNumber = ""
    private var userId = ""
    /**
     * Stays 1, the new-account flow, when the extra is absent, matching the getIntExtra fallback
     * below.
     */
    private var otpType = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp_validation)
        title = getString(R.string.otp_title)
        phoneNumber = intent.getStringExtra(getString(R.string.phone_number)) ?: ""
        userId = intent.getStringExtra(getString(R.string.user_id)) ?: ""
        otpType = intent.getIntExtra(getString(R.string.otp_type), 1)
        findViewById<View>(R.id.otpSubmit).setOnClickListener(this)
        findViewById<View>(R.id.otpResend).setOnClickListener(this)
        presenter = OtpValidationPresenter(this)
        presenter.startTimer()

        // The receiver is registered before the retriever is started, so it is already listening
        // once SMS Retriever begins watching for the message.
        registerReceiver(smsReceiver, IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION))
        SmsRetriever.getClient(this).startSmsRetriever()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(smsReceiver)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.otpSubmit -> {
                findViewById<ProgressBar>(R.id.otpProgressBar).show()
                // otpType goes to the server with the code, so the same endpoint serves both the
                // new-account and forgot-password flows.
                presenter.validateOtp(findViewById<EditText>(R.id.otpInput).text.toString().trim(), phoneNumber, userId, otpType)
            }
            R.id.otpResend -> {
                findViewById<ProgressBar>(R.id.otpProgressBar).show()
                presenter.resendOtp(phoneNumber, userId)
            }
        }
    }

    override fun onTimerTick(secondsLeft: Long) {
        findViewById<TextView>(R.id.otpTimer).text = getString(R.string.otp_seconds_left, secondsLeft)
    }

    override fun onTimerFinished() {
        findViewById<TextView>(R.id.otpTimer).visibility = View.GONE
        findViewById<TextView>(R.id.otpResend).visibility = View.VISIBLE
    }

    override fun resendOtpSuccess() {
        findViewById<ProgressBar>(R.id.otpProgressBar).hide()
        toast(getString(R.string.otp_resent))
        // The link is hidden and the countdown restarted only after the server accepted the
        // resend, so another resend waits for the new countdown to end.
        findViewById<TextView>(R.id.otpResend).visibility = View.GONE
        findViewById<TextView>(R.id.otpTimer).visibility = View.VISIBLE
        presenter.startTimer()
    }

    override fun otpReceived(otp: String) {
        findViewById<EditText>(R.id.otpInput).setText(otp.trim())
    }

    override fun invalidOtp() {
        findViewById<ProgressBar>(R.id.otpProgressBar).hide()
        findViewById<EditText>(R.id.otpInput).requestFocus()
        findViewById<EditText>(R.id.otpInput).error = getString(R.string.invalid_otp)
    }

    override fun otpValidationSuccess(data: Data?) {
        findViewById<ProgressBar>(R.id.otpProgressBar).hide()
        // The user is saved before navigating, so the next screen starts with the signed-in user.
        // Any otpType other than 1 goes to Home with CLEAR_TOP, which removes screens above an
        // existing Home.
        presenter.saveUserData(data?.user_phone, data?.user_id, data?.name)
        if (otpType == 1) {
            startActivity(Intent(this, ProfileActivity::class.java).putExtra("intent_source", "registration"))
        } else {
            startActivity(Intent(this, HomeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        }
        finish()
    }

    override fun otpValidationFailed(message: String?) {
        findViewById<ProgressBar>(R.id.otpProgressBar).hide()
        if (message == NoConnectivityException.errorMessage)
            showDialog(getString(R.string.network_connection_message), getString(R.string.network_connection_title), true, false)
        else
            toast(message)
    }
}
