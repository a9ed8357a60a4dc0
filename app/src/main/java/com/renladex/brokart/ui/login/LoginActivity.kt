/*
 * Login screen that trims the phone number and password, shows the progress bar and hands both to
 * LoginPresenter, which answers through the ILogin callbacks below. Each callback hides the
 * progress bar first, so every outcome leaves the form usable again. Success only finishes the
 * screen. An unverified account is sent on to the OTP screen with otp_type 1 and this screen
 * closes. Failures show either the network dialog or a toast. The register and forgot-password
 * links open their screens while this one stays underneath.
 */
package com.renladex.brokart.ui.login

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import com.renladex.brokart.R
import com.renladex.brokart.ui.base.BaseActivity
import com.renladex.brokart.ui.forgotpassword.ForgotPasswordActivity
import com.renladex.brokart.ui.otp.OtpValidationActivity
import com.renladex.brokart.ui.register.RegistrationActivity
import com.renladex.brokart.utils.hide
import com.renladex.brokart.utils.show
import com.renladex.brokart.utils.showDialog
import com.renladex.brokart.utils.toast
import com.renladex.brokart.webservice.NoConnectivityException

class LoginActivity : BaseActivity(), ILogin, View.OnClickListener {

    private lateinit var presenter: LoginPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        title = getString(R.string.login)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<View>(R.id.loginSubmit).setOnClickListener(this)
        findViewById<View>(R.id.loginRegister).setOnClickListener(this)
        findViewById<View>(R.id.loginForgotPassword).setOnClickListener(this)
        presenter = LoginPresenter(this)
    }

    /**
     * The Up arrow finishes the screen; the event still reaches the superclass, whose result is
     * returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home)
            finish()
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // The bar is shown before validation because every ILogin callback, including the two
            // invalid-input ones, hides it again.
            R.id.loginSubmit -> {
                findViewById<ProgressBar>(R.id.loginProgressBar).show()
                presenter.validateInputs(
                    findViewById<EditText>(R.id.loginPhoneNumber).text.toString().trim(),
                    findViewById<EditText>(R.id.loginPassword).text.toString().trim()
                )
            }
            R.id.loginRegister -> startActivity(Intent(this, RegistrationActivity::class.java))
            R.id.loginForgotPassword -> startActivity(Intent(this, ForgotPasswordActivity::class.java))
        }
    }

    /**
     * Focus moves to the field before its error is set, so Android shows the error popup on the
     * field the user is now in.
     */
    override fun invalidPhoneNumber() {
        findViewById<ProgressBar>(R.id.loginProgressBar).hide()
        findViewById<EditText>(R.id.loginPhoneNumber).requestFocus()
        findViewById<EditText>(R.id.loginPhoneNumber).error = getString(R.string.invalid_phonenumber)
    }

    override fun invalidPassword() {
        findViewById<ProgressBar>(R.id.loginProgressBar).hide()
        findViewById<EditText>(R.id.loginPassword).requestFocus()
        findViewById<EditText>(R.id.loginPassword).error = getString(R.string.invalid_password)
    }

    /**
     * Returns to the screen the user came from.
     */
    override fun onLoginSuccess() {
        findViewById<ProgressBar>(R.id.loginProgressBar).hide()
        finish()
    }

    override fun onLoginFailed(message: String?) {
        findViewById<ProgressBar>(R.id.loginProgressBar).hide()
        // The network case is recognised only by comparing the message text with
        // NoConnectivityException.errorMessage; any other message goes to a toast unchanged.
        if (message == NoConnectivityException.errorMessage)
            showDialog(getString(R.string.network_connection_message), getString(R.string.network_connection_title), true, false)
        else
            toast(message)
    }

    override fun onAccountBlocked() {
        findViewById<ProgressBar>(R.id.loginProgressBar).hide()
        showDialog(getString(R.string.account_blocked_msg), getString(R.string.account_blocked_title), true, false)
    }

    /**
     * The server has sent a new code; the OTP screen verifies the account with it.
     */
    override fun onAccountNotVerified(data: Data?) {
        findViewById<ProgressBar>(R.id.loginProgressBar).hide()
        // Extras are keyed by string resources that OtpValidationActivity reads with the same
        // keys; a null data leaves them null, and that screen falls back to empty strings.
        // otp_type 1 selects its new-account path, and finishing here keeps back navigation from
        // returning to login.
        val intent = Intent(this, OtpValidationActivity::class.java)
        intent.putExtra(getString(R.string.phone_number), data?.user_phone)
        intent.putExtra(getString(R.string.user_id), data?.user_id)
        intent.putExtra(getString(R.string.name), data?.name)
        intent.putExtra(getString(R.string.otp_type), 1)
        startActivity(intent)
        finish()
    }
}
