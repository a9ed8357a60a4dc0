/*
 * Holds a content reply's status, message and nested data payload.
 */
package com.renladex.brokart.ui.cms

data class CmsResponse(
    var status: String,
    var message: String,
    var data: Data
)
