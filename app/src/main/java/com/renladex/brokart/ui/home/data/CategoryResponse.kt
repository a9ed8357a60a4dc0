/*
 * Home reply envelope: status, message and the category and banner payload.
 */
package com.renladex.brokart.ui.home.data

data class CategoryResponse(
    var status: String,
    var message: String,
    var data: Data
)
