/*
 * Shows delivery time slots in a RecyclerView and lets the user pick one. The picked row's
 * position is kept in selectedTimeSlot. Each bind colors that card colorPrimary and every other
 * card white, and a tap stores the new position and redraws the whole list. getSelectedTimeSlot
 * turns the stored position back into a slot_id.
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

import java.util.ArrayList

class TimeSlotAdapter(
    var context: Context,
    var timeSlotList: ArrayList<TimeSlot>
) :
    RecyclerView.Adapter<TimeSlotAdapter.TimeViewHolder>() {

    /**
     * Adapter position of the chosen slot, null until the first tap.
     */
    private var selectedTimeSlot: Int? = null

    class TimeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.time_slot_item, parent, false)
        return TimeViewHolder(view)
    }

    override fun getItemCount(): Int {
        return timeSlotList.size
    }

    override fun onBindViewHolder(holder: TimeViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.timeSlot).text = timeSlotList[position].slot_name

        // Both branches set a color because views are recycled, so without the reset a reused card
        // would keep the highlight.
        if (selectedTimeSlot == null || selectedTimeSlot != position){
            holder.itemView.findViewById<CardView>(R.id.time_slot_card_view).setCardBackgroundColor(context.resources.getColor(android.R.color.white))
        } else{
            holder.itemView.findViewById<CardView>(R.id.time_slot_card_view).setCardBackgroundColor(context.resources.getColor(R.color.colorPrimary))
        }

        holder.itemView.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                // The position was captured when this row was bound, and notifyDataSetChanged
                // rebinds every row so the previous choice turns white.
                selectedTimeSlot = position

                notifyDataSetChanged()
            }
        })
    }

    /**
     * Tapping the third row, for example, makes this return timeSlotList[2].slot_id; it returns
     * null if nothing was tapped.
     */
    fun getSelectedTimeSlot(): String? {

        if (selectedTimeSlot != null){
            return timeSlotList[selectedTimeSlot!!].slot_id
        }

        return null
    }
}
