/*
 * Screen where a user enters a phone number to request a password-reset OTP. Tapping submit shows
 * the progress bar and passes the trimmed text to ForgotPasswordPresenter. The presenter answers
 * through IForgotPassword, and every callback hides the bar again. Success opens
 * OtpValidationActivity and closes this screen; a failure becomes a network dialog, a
 * blocked-account dialog or a toast. init must run before any click, because the presenter is
 * lateinit.
 */
package com.renladex.brokart.ui.forgotpassword

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar

import com.renladex.brokart.R
import com.renladex.brokart.ui.base.BaseActivity
import com.renladex.brokart.ui.otp.OtpValidationActivity
import com.renladex.brokart.utils.hide
import com.renladex.brokart.utils.show
import com.renladex.brokart.utils.showDialog
import com.renladex.brokart.utils.toast
import com.renladex.brokart.webservice.NoConnectivityException

class ForgotPasswordActivity : BaseActivity(), IForgotPassword , View.OnClickListener{
    lateinit var presenter: ForgotPasswordPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        title = getString(R.string.forgot_password)
        this.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        this.supportActionBar?.setDisplayShowHomeEnabled(true)
        init()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The Up arrow closes the screen, and super is still called afterwards.
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun init(){
        findViewById<Button>(R.id.forgotPasswordSubmit).setOnClickListener(this)
        presenter = ForgotPasswordPresenter(this)
    }

    override fun invalidPhoneNumber() {
        findViewById<ProgressBar>(R.id.forgotPwdProgressBar).hide()
        findViewById<EditText>(R.id.forgotPasswordPhone).requestFocus()
        findViewById<EditText>(R.id.forgotPasswordPhone).error = getString(R.string.invalid_phonenumber)
    }

    override fun otpGeneratedSuccess(data: Data?) {
        findViewById<ProgressBar>(R.id.forgotPwdProgressBar).hide()
        val intent = Intent(this, OtpValidationActivity::class.java)
        // Data may be null, in which case the phone and user id extras are null; the source tag
        // and otp_type 2 mark this as the forgot-password flow.
        intent.putExtra("intent_source", "forgot_password")
        intent.putExtra(getString(R.string.phone_number), data?.user_phone)
        intent.putExtra(getString(R.string.user_id),  data?.user_id)
        intent.putExtra(getString(R.string.otp_type),  2)
        startActivity(intent)
        // Finishing removes this screen from the back stack, so Back from the OTP screen does not
        // return here.
        finish()
    }

    override fun otpGenerationFailed(message: String?) {
        findViewById<ProgressBar>(R.id.forgotPwdProgressBar).hide()
        System.out.println("Recceived message $message")
        when {
            // The presenter forwards raw exception messages, so a connectivity failure is
            // recognised by matching its errorMessage.
            message == NoConnectivityException.errorMessage -> {
                showDialog(getString(R.string.network_connection_message), getString(R.string.network_connection_title), true, false)
            }
            // Compared case-insensitively against an English phrase and a second non-Latin phrase;
            // either one routes to the blocked-account dialog.
            message.equals("Your account is blocked", true) || message.equals("\u0d24\u0d3e\u0d19\u0d4d\u0d15\u0d33\u0d41\u0d1f\u0d46 \u0d05\u0d15\u0d4d\u0d15\u0d57\u0d23\u0d4d\u0d1f\u0d4d \u0d2c\u0d4d\u0d32\u0d4b\u0d15\u0d4d\u0d15\u0d4d \u0d1a\u0d46\u0d2f\u0d4d\u0d24\u0d3f\u0d30\u0d3f\u0d15\u0d4d\u0d15\u0d41\u0d28\u0d4d\u0d28\u0d41", true) -> {
                onAccountBlocked()
            }
            else -> {
                // Any other message, including null, is shown as a toast.
                toast(message)
            }
        }
    }

    override fun onAccountBlocked() {
        findViewById<ProgressBar>(R.id.forgotPwdProgressBar).hide()
        showDialog(getString(R.string.account_blocked_msg), getString(R.string.account_blocked_title), true, false)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.forgotPasswordSubmit -> {
                findViewById<ProgressBar>(R.id.forgotPwdProgressBar).show()
                val phoneText = findViewById<EditText>(R.id.forgotPasswordPhone).text.toString()
                // Trimming keeps surrounding spaces from counting toward the presenter's
                // 10-character minimum.
                presenter.validatePhone(phoneText.trim())
            }
        }
    }
}
