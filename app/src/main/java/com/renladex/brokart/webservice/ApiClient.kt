package com.renladex.brokart.webservice

import android.content.Context
import android.net.ConnectivityManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    const val AUTH_KEY = "brokart-app"

    /**
     * The backend's address: the system property brokart.api.url, by default the stub backend on
     * this machine.
     */
    var baseUrl: String = System.getProperty("brokart.api.url", "http://localhost:8080/")

    /**
     * The context is only read when a call is made, so a service may build its client before it
     * has a context of its own.
     */
    fun create(context: Context?): ApiInterface {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val connectivity = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                if (connectivity != null && connectivity.activeNetworkInfo?.isConnected != true)
                    throw NoConnectivityException()
                chain.proceed(chain.request())
            }
            .build()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiInterface::class.java)
    }
}
