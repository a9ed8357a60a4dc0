/*
 * One delivery option: the adapter shows delivery_type and returns its type_id.
 */
package com.renladex.brokart.ui.placeOrder

data class DeliveryType(
    var type_id: String,
    var delivery_type: String,
    var delivery_charge: Double
)
