package com.renladex.brokart.webservice

import java.io.IOException

/**
 * Thrown by every call while the device has no network. Screens compare a failure's message with
 * errorMessage to show the network dialog.
 */
class NoConnectivityException : IOException(errorMessage) {
    companion object {
        const val errorMessage = "No internet connection"
    }
}
