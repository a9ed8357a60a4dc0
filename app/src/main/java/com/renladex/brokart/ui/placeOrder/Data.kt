/*
 * Bundles the time slots, address, delivery types and amounts passed to getOrderSummarySuccess.
 */
package com.renladex.brokart.ui.placeOrder

data class Data(
    var time_slots: List<TimeSlot>,
    var user_address: UserAddress,
    var delivery_types: List<DeliveryType>,
    var total: Double,
    var grand_total_amount: Double,
    var delivery_charge: Double
)
