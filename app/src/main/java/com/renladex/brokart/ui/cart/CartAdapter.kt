/*
 * Binds each cart entry to a row that shows its image, name, price and quantity, and turns taps
 * into calls on the listener instead of changing the list itself. The increment and decrement
 * buttons add or subtract increment_value from cart_quantity and check the result against the
 * product's maximum or minimum. A value in range goes to listener.updateCart, and one out of range
 * opens a dialog through the nullable context. Rows whose stock_status is not 1 are dimmed and
 * their quantity buttons are disabled. Click handlers read the list by position again when tapped,
 * so the list must still hold the same entries at those positions.
 */
package com.renladex.brokart.ui.cart

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.renladex.brokart.R
import com.renladex.brokart.utils.showDialog

/**
 * context is used only to build the limit dialogs, so while it is null an out-of-range tap does
 * nothing visible.
 */
class CartAdapter(
    var context: Context?,
    var cartItemList: ArrayList<Products>,
    var listener: CartItemClickListener
) : RecyclerView.Adapter<CartAdapter.CartViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CartViewHolder {
        return CartViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.cart_item_layout, parent, false)
        )
    }

    override fun getItemCount() = cartItemList.size

    override fun onBindViewHolder(holder: CartViewHolder, position: Int) {
        Glide.with(holder.itemView).load(cartItemList[position].product_image)
            .into(holder.itemView.findViewById<ImageView>(R.id.productImage))
        holder.itemView.findViewById<TextView>(R.id.productDetails).text =
            cartItemList[position].product_name
        holder.itemView.findViewById<TextView>(R.id.productPrice).text =
            "\u20B9 " + cartItemList[position].total_product_amount
        // For example, cart_quantity 2.0 with product_unit "500 g" loses its digits to give " g",
        // is trimmed to "g" and shows "2.0 g".
        holder.itemView.findViewById<TextView>(R.id.cartQuantity).text =
            "${cartItemList[position].cart_quantity} ${
                holder.regex.replace(
                    cartItemList[position].product_unit,
                    ""
                ).trim()
            }"

        holder.itemView.findViewById<ImageView>(R.id.productImage).setOnClickListener {
            listener.onItemClicked(cartItemList[position])
        }
        holder.itemView.findViewById<Button>(R.id.cart_remove_button).setOnClickListener {
            listener.removeItemFromCart(cartItemList[position])
        }

        holder.itemView.findViewById<ImageButton>(R.id.cartIncrementQuantity).setOnClickListener {
            // Added as decimals, so a step such as 0.1 leaves no binary tail.
            val newQty = (cartItemList[position].cart_quantity.toBigDecimal() + cartItemList[position].increment_value.toBigDecimal()).toDouble()
            val maxQty = cartItemList[position].maximum_quantity

            // A maximum of 0.0 means no upper limit. For example, quantity 1.5 with step 0.5 and
            // maximum 2.0 gives 2.0, which is not above the maximum and is sent, while the next
            // tap gives 2.5 and opens the dialog.
            if (cartItemList[position].maximum_quantity != 0.0 && newQty > maxQty) {
                context?.let {
                    it.showDialog(
                        context?.getString(R.string.max_qty_exceeded_message),
                        context?.getString(R.string.max_qty_exceeded_title),
                        true,
                        false
                    )
                }
            } else {
                // The adapter does not change its own list here, so the quantity shown stays the
                // same until the list entry is updated and the row is bound again.
                listener.updateCart(
                    newQty,
                    cartItemList[position].cart_id,
                    cartItemList[position].product_id
                )
            }
        }
        holder.itemView.findViewById<ImageButton>(R.id.cartDecrementQuantity).setOnClickListener {
            val newQty = (cartItemList[position].cart_quantity.toBigDecimal() - cartItemList[position].increment_value.toBigDecimal()).toDouble()
            // The minimum is inclusive and has no zero case. For example, quantity 1.0 with step
            // 0.5 and minimum 0.5 may drop to 0.5, but the next tap gives 0.0 and opens the
            // dialog.
            if (newQty >= cartItemList[position].minimum_quantity) {
                listener.updateCart(
                    newQty,
                    cartItemList[position].cart_id,
                    cartItemList[position].product_id
                )
            } else {
                context?.let {
                    it.showDialog(
                        context?.getString(R.string.minimum_qty_msg),
                        context?.getString(R.string.minimum_qty_title),
                        true, false
                    )
                }
            }
        }


        // Each branch sets every property it touches, so a recycled row never keeps the stock
        // state of its previous item.
        if (cartItemList[position].stock_status == 1) {
            holder.itemView.findViewById<ImageView>(R.id.productImage).alpha = 1f
            holder.itemView.findViewById<ImageButton>(R.id.cartDecrementQuantity).alpha = 1f
            holder.itemView.findViewById<ImageButton>(R.id.cartIncrementQuantity).alpha = 1f
            holder.itemView.findViewById<TextView>(R.id.productOutOfStock).visibility = View.GONE
            holder.itemView.findViewById<ImageButton>(R.id.cartDecrementQuantity).isEnabled = true
            holder.itemView.findViewById<ImageButton>(R.id.cartIncrementQuantity).isEnabled = true
        } else {
            holder.itemView.findViewById<ImageView>(R.id.productImage).alpha = 0.5f
            holder.itemView.findViewById<ImageButton>(R.id.cartDecrementQuantity).alpha = 0.5f
            holder.itemView.findViewById<ImageButton>(R.id.cartIncrementQuantity).alpha = 0.5f
            holder.itemView.findViewById<TextView>(R.id.productOutOfStock).visibility = View.VISIBLE
            holder.itemView.findViewById<ImageButton>(R.id.cartDecrementQuantity).isEnabled = false
            holder.itemView.findViewById<ImageButton>(R.id.cartIncrementQuantity).isEnabled = false
        }
    }


    /**
     * Keeps no view references, so every bind looks its views up again with findViewById.
     */
    class CartViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Strips digits from the product unit before it is shown next to the quantity
        val regex = "[0-9]".toRegex()
    }

}
