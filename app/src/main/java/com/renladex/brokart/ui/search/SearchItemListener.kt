/*
 * Callback for a tapped search row, receiving that row's Data.
 */
package com.renladex.brokart.ui.search

interface SearchItemListener {
    fun onItemClickedListener(data: Data)
}
