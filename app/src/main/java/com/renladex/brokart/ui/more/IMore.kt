/*
 * Callbacks a presenter uses to report logout or language change.
 */
package com.renladex.brokart.ui.more

interface IMore {
    fun logoutSuccess()
    fun languageChanged()
}
