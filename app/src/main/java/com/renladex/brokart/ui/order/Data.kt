/*
 * Holds one order from the order list response, including ids, status, address, amounts, delivery
 * dates, its Products and an Int can_cancel flag; every field is mutable.
 */
package com.renladex.brokart.ui.order

import java.io.Serializable

/**
 * Implements Serializable, so an order can pass through Java serialization.
 */
data class Data(

        var order_id: String,
        var user_id: String,
        var order_date: String,
        var order_status: String,
        var delivery_address: String,
        var delivery_pincode: String,
        var total_amount: Double,
        var delivery_charge: Double,
        var grand_total: Double,
        var delivery_type: String,
        var packed_date: String,
        var dispatched_date: String,
        var delivered_date: String,
        var products: List<Products>,
        var slot_name: String,
        var can_cancel: Int

) : Serializable
