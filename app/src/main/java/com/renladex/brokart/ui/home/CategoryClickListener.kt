/*
 * Callback through which a tapped category row passes its id and name.
 */
package com.renladex.brokart.ui.home

interface CategoryClickListener {
    fun onItemClick(categoryId:String,categoryName:String)
}
