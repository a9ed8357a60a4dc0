/*
 * A time slot, with an id returned on selection and a name shown in the list.
 */
package com.renladex.brokart.ui.placeOrder

data class TimeSlot(
    var slot_id: String,
    var slot_name: String
)
