/*
 * Binds each Product into a grid cell: the image through Glide, the name, a price label and stock
 * styling, plus a click that goes to the listener. productList is the activity's own instance, so
 * the item count follows its in-place changes once notifyDataSetChanged is called. The listener is
 * obtained by casting the context, so the context must implement ProductItemClickListener.
 */
package com.renladex.brokart.ui.productList

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.renladex.brokart.R

import kotlinx.android.synthetic.main.product_list_item.view.*

class ProductListAdapter(
    var context: Context,
    var productList: ArrayList<Product>
) : RecyclerView.Adapter<ProductListAdapter.ProductViewHolder>() {

    // The cast throws when the context does not implement the interface; the nullable type does
    // not guard against that.
    var listener: ProductItemClickListener? = context as ProductItemClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.product_list_item, parent, false)
        return ProductViewHolder(view)
    }

    override fun getItemCount(): Int {
        return productList.size
    }

    class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        Glide.with(holder.itemView).load(productList[position].product_image)
            .into(holder.itemView.productImage)

        holder.itemView.productDetails.text = productList[position].product_name

        /**
         * For example, product_amount 40 and product_unit kg produce "Rs 40/kg".
         */
        holder.itemView.productPrice.text =
            "Rs ${productList[position].product_amount}/${productList[position].product_unit}"

        /**
         * Only stock_status 1 counts as in stock. Both branches set the overlay and alpha because
         * recycled holders keep their previous state.
         */
        if (productList[position].stock_status == 1) {
            holder.itemView.productOutOfStock.visibility = View.GONE
            holder.itemView.productImage.alpha = 1f
        } else {
            holder.itemView.productOutOfStock.visibility = View.VISIBLE
            holder.itemView.productImage.alpha = 0.5f
        }

        holder.itemView.setOnClickListener {
            // The position is captured at bind time, so the click reports whatever item sits at
            // that index in the shared list.
            listener?.onItemClicked(productList[position])
        }
    }

}
