/*
 * Tests the More tab of HomeActivity, opened through AppTest.openMore(). Each test clicks a row
 * and checks the intent it starts, the dialog it shows or what it stores in AppPreference. Rows
 * follow the stored user: login and register show when logged out, and logout, orders, profile and
 * wish list when logged in. Logout and language both confirm through an AlertDialog, and choosing
 * a language finishes this activity and starts HomeActivity again with the new locale.
 */
package com.renladex.brokart

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import com.renladex.brokart.ui.cms.CmsActivity
import com.renladex.brokart.ui.home.HomeActivity
import com.renladex.brokart.ui.login.LoginActivity
import com.renladex.brokart.ui.order.OrderListActivity
import com.renladex.brokart.ui.profile.ProfileActivity
import com.renladex.brokart.ui.register.RegistrationActivity
import com.renladex.brokart.ui.wishList.WishListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Jobs 20 to 23 and the More tab's links: CMS pages, feedback, logout and language. */
class MoreTest : AppTest() {

    private fun HomeActivity.click(id: Int) = findViewById<View>(id).performClick()
    private fun HomeActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun aboutUsAndPrivacyPolicyShowTheServersHtml() {
        val more = openMore()
        more.click(R.id.settingsAbout)
        val about = assertStarted(more, CmsActivity::class.java)
        // The CMS type travels under a key from a string resource: 3 for About us here and 1 for
        // the privacy policy below, with 0 as the missing-extra default.
        assertEquals(3, about.getIntExtra(string(R.string.cms_type), 0))
        val page = start(CmsActivity::class.java, about)
        val webView = page.findViewById<WebView>(R.id.cmsView)
        waitUntil { shadowOf(webView).lastLoadData != null }
        // The WebView must be loaded with exactly the server's page for type 3, as data rather
        // than a URL.
        assertEquals(server.cmsPages[3], shadowOf(webView).lastLoadData.data)
        assertEquals(string(R.string.about_us), page.title)

        more.click(R.id.settingsPrivacy)
        assertEquals(1, assertStarted(more, CmsActivity::class.java).getIntExtra(string(R.string.cms_type), 0))
    }

    @Test
    fun feedbackOpensAMailApp() {
        val more = openMore()
        // Feedback starts an ACTION_VIEW intent on a mailto URI whose text contains the subject.
        more.click(R.id.settingsFeedback)
        val mail = nextStarted(more)!!
        assertEquals(Intent.ACTION_VIEW, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        assertTrue(mail.data.toString().contains("subject=User Feedback"))
    }

    @Test
    fun rowsFollowTheLoginStateAndOpenTheirScreens() {
        val loggedOut = openMore()
        assertTrue(loggedOut.shown(R.id.settingsLogin) && loggedOut.shown(R.id.settingsRegister))
        assertTrue(!loggedOut.shown(R.id.settingsLogout) && !loggedOut.shown(R.id.settingsOrder))
        loggedOut.click(R.id.settingsLogin)
        assertStarted(loggedOut, LoginActivity::class.java)
        loggedOut.click(R.id.settingsRegister)
        assertStarted(loggedOut, RegistrationActivity::class.java)

        // logIn() only writes preferences, so a second HomeActivity is opened to read them; its
        // rows then show logout, orders, profile and wish list.
        logIn()
        val more = openMore()
        assertTrue(!more.shown(R.id.settingsLogin) && more.shown(R.id.settingsLogout))
        more.click(R.id.settingsOrder)
        assertStarted(more, OrderListActivity::class.java)
        more.click(R.id.settingsProfile)
        assertStarted(more, ProfileActivity::class.java)
        more.click(R.id.settingsWishList)
        assertStarted(more, WishListActivity::class.java)
    }

    @Test
    fun logoutAsksThenClearsTheUser() {
        logIn()
        val more = openMore()
        more.click(R.id.settingsLogout)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertEquals("1", preference.getUserId())

        more.click(R.id.settingsLogout)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The confirmed logout clears the user id to an empty string, and a More tab opened
        // afterwards shows login again.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("", preference.getUserId())
        val again = openMore()
        assertTrue(again.shown(R.id.settingsLogin) && !again.shown(R.id.settingsLogout))
    }

    @Test
    fun choosingMalayalamStoresItAndReloadsHome() {
        val more = openMore()
        more.click(R.id.settingsLanguage)
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        val options = picker.listView as ListView
        assertEquals(listOf("English", "Malayalam"), (0 until options.count).map { options.getItemAtPosition(it).toString() })
        // performItemClick selects Malayalam at position 1 before the positive button confirms, as
        // a user tap would.
        options.performItemClick(options.adapter.getView(1, null, options), 1, 1)
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // Language 1 is stored, the current activity finishes, and the HomeActivity it starts
        // comes up with the "ml" locale.
        assertEquals(1, preference.getLanguage())
        assertTrue(more.isFinishing)
        val reloaded = start(HomeActivity::class.java, assertStarted(more, HomeActivity::class.java))
        assertEquals("ml", reloaded.resources.configuration.locales[0].language)
    }
}
