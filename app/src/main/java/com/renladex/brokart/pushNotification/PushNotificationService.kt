/*
 * Receives Firebase Cloud Messaging messages and turns each one into a high-priority notification
 * on the channel the application class creates. Title, body, image, page and product_id are read
 * from the message's data map. An image swaps the big-text style for a big picture, and page picks
 * the activity opened on tap. A new registration token is only saved to AppPreference here.
 */
package com.renladex.brokart.pushNotification

import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.media.RingtoneManager

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.FutureTarget
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.renladex.brokart.R
import com.renladex.brokart.ui.cms.CmsActivity
import com.renladex.brokart.ui.home.HomeActivity
import com.renladex.brokart.ui.order.OrderListActivity
import com.renladex.brokart.ui.productDetails.ProductDetailActivity
import com.renladex.brokart.utils.AppPreference
import java.util.concurrent.ExecutionException

class PushNotificationService : FirebaseMessagingService() {

    private val CHANNEL_ID = "renladex_demo_app"

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        println("Firebase token  $token")
        val appPreference = AppPreference(applicationContext)
        // The token is stored locally; nothing in this service sends it to the server.
        appPreference.setToken(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        createNotification(message)
    }


    /**
     * Only the data payload is read, so a message that carries its title and body only in its
     * notification part gives a notification with null title and text.
     */
    fun createNotification(message: RemoteMessage) {
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(resources.getColor(R.color.colorPrimary))
            .setContentTitle(message.data["title"])
            .setContentText(message.data["body"])
            .setAutoCancel(true)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setStyle(NotificationCompat.BigTextStyle().bigText(message.data["body"]))
            .setPriority(NotificationCompat.PRIORITY_HIGH)

        if (!message.data["image"].isNullOrEmpty()) {
            // get() blocks until Glide has the bitmap. That is allowed here because FCM calls
            // onMessageReceived off the main thread.
            val futureTarget: FutureTarget<Bitmap> = Glide.with(this)
                .asBitmap()
                .load(message.data["image"])
                .submit()
            // An image that fails to download or decode leaves the big-text style in place.
            val bitmap = try { futureTarget.get() } catch (e: ExecutionException) { null }
            if (bitmap != null) builder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap))
        }
        // The "page" field picks the screen opened when the notification is tapped
        if (!message.data["page"].isNullOrEmpty()) {

            val page: Int?
            val intent: Intent?
            val position = message.data["page"]
            if (position != null) {
                // page must be a decimal integer. 1 opens home, 2 About Us, 3 Privacy Policy, 4
                // orders and 5 the product given by product_id. Any other number leaves intent
                // null, and the notification opens nothing.
                page = Integer.parseInt(position)
            } else
                page = null

            if (page != null && page == 1) {
                intent = Intent(this, HomeActivity::class.java)

            } else if (page != null && page == 2) {
                // About Us and Privacy Policy both open CmsActivity and differ only by cms type (3
                // here, 1 below) and title.
                intent = Intent(this, CmsActivity::class.java)
                intent.putExtra(
                    getString(R.string.cms_type),
                    3
                )
                intent.putExtra(getString(R.string.cms_title), applicationContext.getString(R.string.about_us))
                intent.putExtra(getString(R.string.source), getString(R.string.notification))
                // If the target activity is already in the task, FLAG_ACTIVITY_CLEAR_TOP closes
                // the activities above it rather than stacking another copy on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else if (page != null && page == 3) {
                intent = Intent(this, CmsActivity::class.java)
                intent.putExtra(
                    getString(R.string.cms_type),
                    1
                )
                intent.putExtra(getString(R.string.cms_title), applicationContext.getString(R.string.privacy_policy))
                intent.putExtra(getString(R.string.source), getString(R.string.notification))
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else if (page != null && page == 4) {
                intent = Intent(this, OrderListActivity::class.java)
                intent.putExtra(getString(R.string.source), getString(R.string.notification))
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else if (page != null && page == 5) {
                intent = Intent(this, ProductDetailActivity::class.java)
                // product_id is passed as the raw string from the data map, or as null if the
                // message lacks it.
                intent.putExtra(getString(R.string.product_id), message.data["product_id"])
                intent.putExtra(getString(R.string.source), getString(R.string.notification))
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                intent = null
            }
            // Request code 0 with FLAG_CANCEL_CURRENT cancels the previous pending intent, so only
            // the latest message's target stays live.
            if (intent != null) builder.setContentIntent(
                PendingIntent.getActivity(
                    this, 0,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT
                )
            )
        }

        val notificationManager = NotificationManagerCompat.from(this)
        // The fixed ID 1 makes each message replace the one before, so at most one of these
        // notifications is shown at a time.
        notificationManager.notify(1, builder.build())
    }


}
