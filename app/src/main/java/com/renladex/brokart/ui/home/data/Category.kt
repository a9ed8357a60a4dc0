package com.renladex.brokart.ui.home.data

/**
 * One category tile of the home grid.
 */
data class Category(
    var category_id: String,
    var category_name: String,
    var category_image: String
)
