package com.renladex.brokart.ui.home.data

/**
 * Home payload: the category grid and the banner image URLs for the slider.
 */
data class Data(
    var categories: List<Category>,
    var banner_images: List<String>
)
