/*
 * Wraps the content text carried inside a content reply's data field.
 */
package com.renladex.brokart.ui.cms

data class Data(
    var cms_content: String
)
