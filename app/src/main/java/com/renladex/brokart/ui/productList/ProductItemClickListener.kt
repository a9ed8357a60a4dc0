/*
 * A single callback that receives the Product whose list item was tapped.
 */
package com.renladex.brokart.ui.productList

interface ProductItemClickListener {
    fun onItemClicked(product: Product)
}
