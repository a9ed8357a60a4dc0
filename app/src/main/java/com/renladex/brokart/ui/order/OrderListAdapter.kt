/*
 * Binds each order in the list shared with the activity to an order_list_item row that shows its
 * id, date and status behind label prefixes. Row taps go back to the hosting context through
 * IGetOrderList.
 */
package com.renladex.brokart.ui.order

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renladex.brokart.R

class OrderListAdapter(
    var context: Context,
    var orderList: ArrayList<Data>
) : RecyclerView.Adapter<OrderListAdapter.OrderViewHolder>() {
    // Order list interface
    private var listener: IGetOrderList? = null

    init {
        // The context must implement IGetOrderList; any other context makes this cast throw
        // ClassCastException when the adapter is built.
        listener = context as IGetOrderList
    }

    /**
     * Holds no view references, so every bind looks its TextViews up again with findViewById.
     */
    class OrderViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.order_list_item,
            parent, false
        )
        return OrderViewHolder(view)
    }

    override fun getItemCount(): Int {
        return orderList.size
    }

    override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
        // Label and value are joined by a space, e.g. a label "Order No" and id 42 give "Order No
        // 42"; status uses ": " instead.
        holder.itemView.findViewById<TextView>(R.id.order_id).text = context.getString(R.string.order_no) + " " + orderList[position].order_id
        holder.itemView.findViewById<TextView>(R.id.order_date).text = context.getString(R.string.date) + " " + orderList[position].order_date
        holder.itemView.findViewById<TextView>(R.id.order_status).text = context.getString(R.string.order_status_title) + ": " + orderList[position].order_status
        holder.itemView.setOnClickListener {
            // Reads the list when tapped, at the position captured during binding.
            listener?.onOrderSelected(orderList[position])
        }
    }
}
