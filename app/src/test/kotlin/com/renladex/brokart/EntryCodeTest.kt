/*
 * Checks the entry-code screen and the application's start. submit() types a code into a fresh
 * VerifyEntryCodeActivity and presses submit. The tests then read the toast, the dialog or the
 * next started activity. The last test checks the notification channel made at start and the
 * locale each new screen takes from the language preference.
 */
package com.renladex.brokart

import android.app.NotificationManager
import android.view.View
import android.widget.EditText
import com.renladex.brokart.application.RIDemoApp
import com.renladex.brokart.ui.entryCode.VerifyEntryCodeActivity
import com.renladex.brokart.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 1 and 2: the entry-code gate at the launcher, and the app's start. */
class EntryCodeTest : AppTest() {

    private fun submit(code: String): VerifyEntryCodeActivity {
        val activity = start(VerifyEntryCodeActivity::class.java)
        activity.findViewById<EditText>(R.id.entry_code_view).setText(code)
        activity.findViewById<View>(R.id.entryCodeSubmit).performClick()
        return activity
    }

    @Test
    fun serverRefusesEveryCodeAndItsMessageIsToasted() {
        // The server's refusal text is toasted as it arrives, and no next screen is started.
        val activity = submit("4321")
        waitUntil { toast() != null }
        assertEquals("Entry code is not valid", toast())
        assertEquals(null, nextStarted(activity))
    }

    @Test
    fun shortCodeIsRejectedWithoutAsking() {
        // Two digits are refused locally, so the toast is already there with no wait.
        submit("12")
        assertEquals(string(R.string.invalid_entry_code), toast())
    }

    @Test
    fun offlineShowsTheNetworkDialog() {
        offline()
        submit("4321")
        assertEquals(string(R.string.network_connection_message), dialogMessage())
    }

    @Test
    fun startCreatesTheChannelAndScreensUseTheStoredLanguage() {
        assertTrue(app is RIDemoApp)
        val manager = app.getSystemService(NotificationManager::class.java)
        assertNotNull(manager.getNotificationChannel("renladex_demo_app"))

        // Language 1 gives an "ml" locale. Each started screen reads the preference again, so
        // setting 0 afterwards yields the English title "Log in".
        preference.setLanguage(1)
        val malayalam = start(LoginActivity::class.java)
        assertEquals("ml", malayalam.resources.configuration.locales[0].language)
        preference.setLanguage(0)
        val english = start(LoginActivity::class.java)
        assertTrue(malayalam.title != english.title)
        assertEquals("Log in", english.title)
    }
}
