/*
 * Uploads a user ID and device token, taken from each start intent's extras, through
 * ApiInterface.updateToken. It prints whether the server accepted them.
 */
package com.renladex.brokart.pushNotification

import android.app.IntentService
import android.content.Intent

import com.renladex.brokart.R
import com.renladex.brokart.webservice.ApiClient
import com.renladex.brokart.webservice.ApiInterface
import kotlinx.coroutines.runBlocking

class UpdateTokenService : IntentService("UpdateTokenService") {

    /**
     * Built once per service instance in init, before onCreate, and shared by every intent that
     * instance handles.
     */
    private var apiInterface: ApiInterface? = null

    init {
        apiInterface = ApiClient.create(this)
    }


    /**
     * IntentService calls this on its worker thread, one queued intent at a time. The upload runs
     * to its end on that thread, so the service stays up until the request is done.
     */
    override fun onHandleIntent(intent: Intent?) {
        runBlocking {
            try {
                println("User ID = ${intent?.getStringExtra(getString(R.string.user_id))}")
                println("Device TOken = ${intent?.getStringExtra(getString(R.string.token))}")

                // A missing user ID or token extra makes !! throw; the catch below prints the
                // trace and nothing is sent.
                val apiResponse = apiInterface?.updateToken(
                    ApiClient.AUTH_KEY,
                    intent?.getStringExtra(getString(R.string.user_id))!!,
                    intent?.getStringExtra(getString(R.string.token))!!
                )
                println("Response code from token = ${apiResponse?.code()}")

                // A null apiInterface and an unsuccessful response both end at the failure
                // message.
                if (apiResponse != null && apiResponse.isSuccessful) {
                    println("### Update token message from response ${apiResponse.body()?.message.toString()}")

                } else {
                    println("### Update token failed.......")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        println("### Intent service destroyed....")
    }


}
