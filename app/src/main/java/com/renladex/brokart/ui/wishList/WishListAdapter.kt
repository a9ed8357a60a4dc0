/*
 * Binds each wish list entry to a grid cell, showing its image, its name and whether it is in
 * stock. Clicks on a cell or its delete button go back to the IWishList callback. The adapter
 * keeps the activity's list by reference, so the item count and binding follow whatever that list
 * holds after notifyDataSetChanged.
 */
package com.renladex.brokart.ui.wishList

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.renladex.brokart.R
import kotlinx.android.synthetic.main.wish_list_item.view.*

class WishListAdapter(var callback: IWishList, var wishListItems: ArrayList<WishListData>) :
    RecyclerView.Adapter<WishListAdapter.WishListViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WishListViewHolder {

        // attachToRoot is false because RecyclerView attaches the cell itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.wish_list_item, parent, false)
        return WishListViewHolder(view)

    }

    override fun getItemCount(): Int {
        return wishListItems.count()
    }

    override fun onBindViewHolder(holder: WishListViewHolder, position: Int) {

        // Glide ties the load to the item view, and the launcher icon serves as both the
        // placeholder and the error image.
        Glide.with(holder.itemView)
            .load(wishListItems[position].product_image)
            .placeholder(R.mipmap.ic_launcher)
            .error(R.mipmap.ic_launcher)
            .into(holder.itemView.wishlistItemImage)

        holder.itemView.wishlistItemName.text = wishListItems[position].product_name
        // Only a stock_status of exactly 1 counts as in stock, and any other value, such as 0,
        // shows the label and dims the image to half opacity. Both branches set both properties
        // because cells are reused.
        if (wishListItems[position].stock_status == 1) {
            holder.itemView.productOutOfStock.visibility = View.GONE
            holder.itemView.wishlistItemImage.alpha = 1F
        } else {
            holder.itemView.productOutOfStock.visibility = View.VISIBLE
            holder.itemView.wishlistItemImage.alpha = 0.5F
        }

        // Both listeners look up the item at click time, using the position captured when the cell
        // was bound.
        holder.itemView.setOnClickListener {
            callback.itemSelected(wishListItems[position])
        }

        holder.itemView.wishlistItemDelete.setOnClickListener {
            callback.removeItem(wishListItems[position])
        }

    }

    // The cell's views are reached through synthetic accessors on itemView, so the holder keeps no
    // fields.
    class WishListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
