/*
 * Lists delivery types in a RecyclerView and tracks the single row the user tapped. Binding paints
 * the tapped row in the primary color and the rest white. A tap stores the position, tells the
 * hosting Context through IOrderConfirmation, then redraws every row. getSelectedDeliveryType
 * later turns the stored position into that row's type_id.
 */
package com.renladex.brokart.ui.placeOrder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.renladex.brokart.R

class DeliveryTypeAdapter(
    var context: Context,
    var deliveryTypeList: ArrayList<DeliveryType>
) : RecyclerView.Adapter<DeliveryTypeAdapter.DeliveryViewHolder>() {

    /**
     * Index into deliveryTypeList of the tapped row; null until the first tap.
     */
    private var selectedDeliveryType: Int? = null

    class DeliveryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeliveryViewHolder {
        /**
         * Reuses the time slot item layout, so these rows look like time slot rows.
         */
        return DeliveryViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.time_slot_item, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return deliveryTypeList.size
    }

    override fun onBindViewHolder(holder: DeliveryViewHolder, position: Int) {
        val textView: TextView = holder.itemView.findViewById(R.id.timeSlot)
        textView.text = deliveryTypeList[position].delivery_type

        if (selectedDeliveryType != null && selectedDeliveryType == position) {
            (holder.itemView.findViewById<CardView>(R.id.time_slot_card_view)).setCardBackgroundColor(
                context.resources.getColor(R.color.colorPrimary)
            )
        } else {
            (holder.itemView.findViewById<CardView>(R.id.time_slot_card_view)).setCardBackgroundColor(
                context.resources.getColor(android.R.color.white)
            )
        }

        // Captures this bind's position; the context must implement IOrderConfirmation, or the
        // cast below throws.
        holder.itemView.setOnClickListener {
            selectedDeliveryType = position
            (context as IOrderConfirmation).deliveryTypeSelected(position)
            // Rebinds all rows so the previously highlighted card turns white again.
            notifyDataSetChanged()
        }
    }


    /**
     * Returns null before any tap; after tapping row 1 it returns deliveryTypeList[1].type_id.
     */
    fun getSelectedDeliveryType(): String? {

        if (selectedDeliveryType != null) {
            return deliveryTypeList[selectedDeliveryType!!].type_id
        }

        return null
    }
}
