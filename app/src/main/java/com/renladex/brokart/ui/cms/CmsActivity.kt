/*
 * Shows CMS content: reads a type id and title from the launching Intent, asks CmsPresenter for
 * that content, and renders the result as HTML in cmsView. The presenter reports back through the
 * ICms callbacks, and each of them hides the progress bar shown when the request starts.
 */
package com.renladex.brokart.ui.cms

import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
import com.renladex.brokart.R
import com.renladex.brokart.ui.base.BaseActivity
import com.renladex.brokart.ui.home.HomeActivity
import com.renladex.brokart.utils.hide
import com.renladex.brokart.utils.show
import com.renladex.brokart.utils.showDialog
import com.renladex.brokart.utils.toast
import com.renladex.brokart.webservice.NoConnectivityException
import kotlinx.android.synthetic.main.activity_cms.*
import java.nio.charset.StandardCharsets

class CmsActivity : BaseActivity(), ICms {

    var presenter: CmsPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cms)
        // init has to run before the request; while presenter is still null, the safe call below
        // skips the request and the progress bar never hides.
        init()
        cmsProgressBar.show()
        println("CMS Type = ${intent.getIntExtra(getString(R.string.cms_type), 0)}")
        // A missing extra gives type 0, which is passed on unchanged.
        presenter?.getCmsData(intent.getIntExtra(getString(R.string.cms_type), 0))
    }

    fun init() {
        title = intent.getStringExtra(getString(R.string.cms_title))
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        presenter = CmsPresenter(this)
    }

    override fun onCmsDataSuccess(cmsContent: String?) {
        cmsProgressBar.hide()
        // Content arrives Base64-encoded, and the decoded bytes are read as UTF-8; malformed
        // Base64 makes decode throw IllegalArgumentException.
        val cmsContentDecoded = String(Base64.decode(cmsContent, Base64.DEFAULT), StandardCharsets.UTF_8)
        // The charset is declared in the MIME type, which matches the UTF-8 decoding above.
        cmsView.loadData(cmsContentDecoded, "text/html; charset=UTF-8", null)
    }

    override fun onCmsFailed(message: String?) {
        cmsProgressBar.hide()
        // Lost connectivity is detected only by matching the message text; any other message, null
        // included, goes to a toast.
        if (message == NoConnectivityException.errorMessage) {
            showDialog(getString(R.string.network_connection_message), getString(R.string.network_connection_title), true, false)
        } else {
            toast(message)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home)
            onBackPressed()
        // Returns true for every item, so all selections count as handled, though only Up
        // navigates back.
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        val source = intent.getStringExtra(getString(R.string.source))
        // Only a notification source starts HomeActivity with CLEAR_TOP; any other source, or
        // none, just finishes.
        if (source != null) {
            if (source == getString(R.string.notification)) {
                val intent = Intent(this, HomeActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
        }
        finish()
    }

}
