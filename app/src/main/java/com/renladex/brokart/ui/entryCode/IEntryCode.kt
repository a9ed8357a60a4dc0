/*
 * Callbacks the entry-code presenter uses to report success, server failure or local rejection.
 */
package com.renladex.brokart.ui.entryCode

interface IEntryCode {

    fun entryCodeValidationSuccess()
    fun entryCodeValidationFailed(message: String?)
    fun invalidCode()

}
