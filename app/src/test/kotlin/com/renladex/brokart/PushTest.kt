/*
 * Plays the message host for the push service. notify builds a RemoteMessage from data pairs,
 * calls onMessageReceived on a separate thread, rethrows anything that call threw, and returns the
 * last notification posted. The tests check the big-text and big-picture styles, which screen a
 * tap opens for each page value, the stored token, and that the token service writes a token to
 * the server's user.
 */
package com.renladex.brokart

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.google.firebase.messaging.RemoteMessage
import com.renladex.brokart.pushNotification.PushNotificationService
import com.renladex.brokart.pushNotification.UpdateTokenService
import com.renladex.brokart.ui.cms.CmsActivity
import com.renladex.brokart.ui.home.HomeActivity
import com.renladex.brokart.ui.order.OrderListActivity
import com.renladex.brokart.ui.productDetails.ProductDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Jobs 24 and 25: push notifications (the test plays Firebase, the host) and the token upload. */
class PushTest : AppTest() {

    /**
     * Created on first use and then kept for the test, so onNewToken and later notify calls share
     * one service instance.
     */
    private val service by lazy { Robolectric.setupService(PushNotificationService::class.java) }

    private fun notify(vararg data: Pair<String, String>): Notification {
        val message = RemoteMessage.Builder("brokart").setData(mapOf(*data)).build()
        // The host calls onMessageReceived on a background thread, where Glide may wait for images.
        val target = service
        // Holds any throwable from the host thread, so the test fails with it instead of losing it
        // on that thread.
        var failure: Throwable? = null
        val host = Thread { try { target.onMessageReceived(message) } catch (t: Throwable) { failure = t } }.apply { start() }
        waitUntil { !host.isAlive }
        failure?.let { throw it }
        // Only the last posted notification is returned, so each call reads its own result even
        // after earlier ones.
        return shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.last()
    }

    @Test
    fun newTokenIsStoredAndAMessageBuildsABigTextNotification() {
        service.onNewToken("token-1")
        assertEquals("token-1", preference.getToken())

        val notification = notify("title" to "Offer", "body" to "Mangoes are back")
        assertEquals("Offer", shadowOf(notification).contentTitle)
        assertEquals("Mangoes are back", shadowOf(notification).bigText)
    }

    @Test
    fun anImageMakesABigPictureNotification() {
        val notification = notify("title" to "Offer", "image" to "${server.url}images/banner_1.png")
        assertNotNull(shadowOf(notification).bigPicture)

        // An image URL the server cannot serve falls back to the body as big text.
        val missing = notify("title" to "Offer", "body" to "Mangoes are back", "image" to "${server.url}images/none.png")
        assertEquals("Mangoes are back", shadowOf(missing).bigText)
    }

    @Test
    fun pageChoosesTheScreenThatATapOpens() {
        // Pages 1 to 5 map in order to these screens. Pages 2 and 3 both open CmsActivity and
        // differ only in cms_type: 3 for page 2 and 1 for page 3. Page 5 carries product_id 102.
        val screens = listOf(HomeActivity::class.java, CmsActivity::class.java, CmsActivity::class.java,
            OrderListActivity::class.java, ProductDetailActivity::class.java)
        for ((index, screen) in screens.withIndex()) {
            val notification = notify("title" to "t", "page" to "${index + 1}", "product_id" to "102")
            val intent = shadowOf(notification.contentIntent).savedIntent
            assertEquals(screen.name, intent.component!!.className)
            when (index + 1) {
                2 -> assertEquals(3, intent.getIntExtra(string(R.string.cms_type), 0))
                3 -> assertEquals(1, intent.getIntExtra(string(R.string.cms_type), 0))
                5 -> assertEquals("102", intent.getStringExtra(string(R.string.product_id)))
            }
        }
        // Page 6 maps to no screen, so the notification gets no tap intent.
        assertNull(notify("title" to "t", "page" to "6").contentIntent)
    }

    @Test
    fun tokenServiceSendsTheUsersTokenToTheServer() {
        val intent = Intent(app, UpdateTokenService::class.java)
            .putExtra(string(R.string.user_id), "1").putExtra(string(R.string.token), "token-2")
        // The intent carries user id "1" and the token under keys taken from string resources.
        // startCommand runs the service once, and the test waits until the server's user holds the
        // token.
        Robolectric.buildService(UpdateTokenService::class.java, intent).create().startCommand(0, 1)
        waitUntil { server.users["1"]!!.token == "token-2" }
    }
}
