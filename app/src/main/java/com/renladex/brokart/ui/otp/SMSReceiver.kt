/*
 * Receives SMS Retriever broadcasts and, when the status is SUCCESS, passes the text after the
 * first "code is" marker to the callback's otpReceived.
 */
package com.renladex.brokart.ui.otp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

class SMSReceiver(val callback: IOtpValidation) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.action)) {
            val extras = intent.extras

            when {
                (extras?.get(SmsRetriever.EXTRA_STATUS) as Status).statusCode == CommonStatusCodes.SUCCESS -> {
                    val message = extras!![SmsRetriever.EXTRA_SMS_MESSAGE] as String
                    // The OTP is the text following the "code is" marker
                    val array = message.split("code is")
                    // The code passed on keeps any leading space. A message without the marker has
                    // no second element, so this index throws.
                    callback.otpReceived(array[1])
                }
            }
        }
    }
}
