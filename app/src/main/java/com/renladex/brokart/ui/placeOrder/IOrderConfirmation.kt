/*
 * Callbacks the order confirmation host implements: the loaded summary, a generic failure message,
 * specific rejection cases, order success, and the adapter's delivery type tap.
 */
package com.renladex.brokart.ui.placeOrder

interface IOrderConfirmation {

    fun getOrderSummarySuccess(data: Data?)
    fun processFailed(message: String?)
    fun invalidPinCode()
    fun noTimeSlotAvailable()
    fun deliveryOptionNotAvailable()
    fun orderTimeExceeded()
    fun confirmOrderSuccess()
    fun invalidDeliveryAddress()
    fun productOutOfStock()
    fun accountNotVerified()
    fun invalidDeliveryTimeSlot()
    fun invalidDeliveryType()
    fun deliveryTypeSelected(position: Int)
}
