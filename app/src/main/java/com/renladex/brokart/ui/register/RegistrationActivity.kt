/*
 * Runs the account-creation screen: init wires the click listeners and builds a
 * RegistrationPresenter with this activity as its IRegistration callback. Pressing register shows
 * the progress bar and hands the trimmed phone, name, password and confirmation to the presenter.
 * Each callback first hides the progress bar, then opens OTP validation with the returned user
 * details, shows a network dialog or a toast on failure, or focuses and flags the field that
 * failed. Both the back arrow and the existing-user link just finish the activity.
 */
package com.renladex.brokart.ui.register

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import com.renladex.brokart.R
import com.renladex.brokart.ui.base.BaseActivity
import com.renladex.brokart.ui.otp.OtpValidationActivity
import com.renladex.brokart.utils.hide
import com.renladex.brokart.utils.show
import com.renladex.brokart.utils.showDialog
import com.renladex.brokart.utils.toast
import com.renladex.brokart.webservice.NoConnectivityException

class RegistrationActivity : BaseActivity(), View.OnClickListener, IRegistration {

    /**
     * Null until init runs in onCreate; its one use goes through a safe call.
     */
    private var presenter:RegistrationPresenter ?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registraion)
        title = getString(R.string.create_account)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        init()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(view: View?) {
        when(view?.id){
            R.id.existingUser->{
                finish()
            }
            R.id.registerButton->{
                findViewById<ProgressBar>(R.id.registrationProgressBar).show()
                // Argument order is phone, name, password, confirmation, and must match
                // validateInputs; every field is trimmed first, so whitespace-only input reaches
                // the presenter as an empty string.
                presenter?.validateInputs(findViewById<EditText>(R.id.phoneNumber).text.toString().trim(),
                findViewById<EditText>(R.id.fullName).text.toString().trim(),
                findViewById<EditText>(R.id.password).text.toString().trim(),
                findViewById<EditText>(R.id.confirmPassword).text.toString().trim()
                )
            }
        }
    }

    fun init(){
        findViewById<TextView>(R.id.existingUser).setOnClickListener(this)
        findViewById<Button>(R.id.registerButton).setOnClickListener(this)
        presenter = RegistrationPresenter(this)

    }

    override fun onRegistrationSuccess(data: Data?) {
        findViewById<ProgressBar>(R.id.registrationProgressBar).hide()
        var intent = Intent(this,OtpValidationActivity::class.java)
        // Extras are keyed by string resources, so OtpValidationActivity must read them with the
        // same keys; a null data puts null for all three values.
        intent.putExtra(getString(R.string.phone_number),data?.user_phone)
        intent.putExtra(getString(R.string.user_id),data?.user_id)
        intent.putExtra(getString(R.string.name),data?.name)
        intent.putExtra(getString(R.string.otp_type),1)
        startActivity(intent)
        // Finishing drops registration from the back stack, so pressing back on the OTP screen
        // does not return here.
        finish()
    }

    override fun onRegistrationFailed(message: String?) {
        findViewById<ProgressBar>(R.id.registrationProgressBar).hide()
        when(message){
            // Matched by value against the exception's fixed message, so only a failure carrying
            // exactly that text gets the network dialog.
            NoConnectivityException.errorMessage->{
                showDialog(getString(R.string.network_connection_message),getString(R.string.network_connection_title),
                    true,false)
            }
            else->{
                // Any other message is shown as a toast.
                this.toast(message)
            }
        }
    }

    override fun invalidName() {
        findViewById<ProgressBar>(R.id.registrationProgressBar).hide()
        // Focusing the field first lets its error popup appear where the user is typing; the other
        // invalid callbacks follow the same order.
        findViewById<EditText>(R.id.fullName).requestFocus()
        findViewById<EditText>(R.id.fullName).error = getString(R.string.invalid_name)
    }

    override fun invalidPassword() {
        findViewById<ProgressBar>(R.id.registrationProgressBar).hide()
        findViewById<EditText>(R.id.password).requestFocus()
        findViewById<EditText>(R.id.password).error = getString(R.string.invalid_password)
    }

    override fun invalidConfirmPassword() {
        findViewById<ProgressBar>(R.id.registrationProgressBar).hide()
        findViewById<EditText>(R.id.confirmPassword).requestFocus()
        findViewById<EditText>(R.id.confirmPassword).error = getString(R.string.password_mismatch)
    }

    override fun invalidPhoneNumber() {
        findViewById<ProgressBar>(R.id.registrationProgressBar).hide()
        findViewById<EditText>(R.id.phoneNumber).requestFocus()
        findViewById<EditText>(R.id.phoneNumber).error = getString(R.string.invalid_phonenumber)
    }
}
