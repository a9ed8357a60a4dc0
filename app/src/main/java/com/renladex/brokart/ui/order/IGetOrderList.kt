/*
 * Receives order list results, failures, empty-list notices and order selections.
 */
package com.renladex.brokart.ui.order

interface IGetOrderList
{
    fun getOrderListSuccess(data: List<Data>?)
    fun getOrderListFailed(message: String?)
    fun noOrdersFound()
    fun onOrderSelected(data: Data)
}
