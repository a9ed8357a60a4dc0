/*
 * Callback contract reporting loaded content text or a failure message.
 */
package com.renladex.brokart.ui.cms

interface ICms {

    fun onCmsDataSuccess(cmsContent: String?)
    fun onCmsFailed(message: String?)

}
