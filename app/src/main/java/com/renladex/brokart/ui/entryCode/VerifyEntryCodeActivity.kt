/*
 * Full-screen activity where the user types an entry code and submits it for checking. Tapping
 * submit shows the progress bar and hands the OtpView text to EntryCodePresenter. The presenter
 * answers through the IEntryCode methods here, and each of them hides the progress bar again.
 * Success opens HomeActivity and closes this screen, a connectivity failure shows a network
 * dialog, and other failures or a too-short code show a toast.
 */
package com.renladex.brokart.ui.entryCode

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.mukesh.OtpView
import com.renladex.brokart.R
import com.renladex.brokart.ui.home.HomeActivity
import com.renladex.brokart.utils.hide
import com.renladex.brokart.utils.show
import com.renladex.brokart.utils.showDialog
import com.renladex.brokart.utils.toast
import com.renladex.brokart.webservice.NoConnectivityException

class VerifyEntryCodeActivity : AppCompatActivity(), View.OnClickListener, IEntryCode {

    var presenter: EntryCodePresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title feature must be requested before setContentView, because Android throws if it
        // is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        supportActionBar?.hide()
        setContentView(R.layout.activity_verify_entry_code)
        init()
    }

    fun init() {
        findViewById<Button>(R.id.entryCodeSubmit).setOnClickListener(this)
        // The presenter receives this activity as its IEntryCode callback, so this class must keep
        // implementing that interface.
        presenter = EntryCodePresenter(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.entryCodeSubmit -> {
                val progress = findViewById<ProgressBar>(R.id.entryCodeProgress)
                progress.show()
                // The code is read at tap time, so each submit sends the current OtpView text.
                presenter?.verifyEntryCode(findViewById<OtpView>(R.id.entry_code_view).text.toString())
            }
        }
    }

    override fun entryCodeValidationSuccess() {
        val final = findViewById<ProgressBar>(R.id.entryCodeProgress)
        final.hide()
        startActivity(Intent(this, HomeActivity::class.java))
        // Finishing takes this screen off the back stack, so Back from home does not return to
        // code entry.
        finish()
    }

    override fun entryCodeValidationFailed(message: String?) {
        val final = findViewById<ProgressBar>(R.id.entryCodeProgress)
        final.hide()
        when {
            // A connectivity error is recognised only when the message string matches exactly.
            message == NoConnectivityException.errorMessage -> {
                showDialog(
                    getString(R.string.network_connection_message),
                    getString(R.string.network_connection_title),
                    true,
                    false
                )
            }
            else -> {
                // Any other message, including a null one from the presenter, goes straight to
                // toast.
                toast(message)
            }
        }
    }

    override fun invalidCode() {
        val final = findViewById<ProgressBar>(R.id.entryCodeProgress)
        final.hide()
        // Shown for codes turned down locally before any request is made.
        toast(getString(R.string.invalid_entry_code))
    }
}
