/*
 * Sets up app-wide state when the process starts. attachBaseContext runs before onCreate, so the
 * saved language is applied to the base context before anything else. onCreate then creates the
 * notification channel that pushed messages are posted on.
 */
package com.renladex.brokart.application

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build

import com.renladex.brokart.utils.AppPreference
import com.renladex.brokart.utils.LocalizationUtil

import java.util.Locale

class RIDemoApp : Application() {

    /**
     * Must match the channel ID that PushNotificationService posts with; on API 26 and later, a
     * notification sent to a channel that does not exist is not shown.
     */
    private val CHANNEL_ID = "renladex_demo_app"
    private val CHANNEL_NAME = "renladex_demo_app_channel"
    private val CHANNEL_DESCRIPTION = "renladex_demo_app notification"
    private var myLocale: Locale? = null

    override fun onCreate() {
        super.onCreate()
        // Channels exist only from API 26. Older versions take sound and priority from each
        // notification instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build()
            val importance = NotificationManager.IMPORTANCE_HIGH
            val notificationChannel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance)
            notificationChannel.description = CHANNEL_DESCRIPTION
            notificationChannel.enableVibration(true)
            notificationChannel.enableLights(true)
            notificationChannel.setSound(
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                audioAttributes
            )
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }


    override fun attachBaseContext(base: Context?) {
        val preference = AppPreference(base)
        var lang = "en"

        // A stored language of 0 gives "en"; any other value gives "ml".
        if (preference.getLanguage() == 0)
            lang = "en"
        else
            lang = "ml"
        super.attachBaseContext(LocalizationUtil.applyLanguage(base!!, lang))
    }

}
