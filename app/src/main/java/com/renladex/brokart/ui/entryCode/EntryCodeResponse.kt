/*
 * Parsed reply of the entry-code check: a status word and a message.
 */
package com.renladex.brokart.ui.entryCode

data class EntryCodeResponse(
    val status: String,
    val message: String
)
