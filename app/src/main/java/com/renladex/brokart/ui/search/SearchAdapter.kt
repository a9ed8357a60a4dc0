/*
 * Binds a list of search results to search_item rows, showing product name, category and image,
 * and dimming rows whose stock_status isn't 1. The list is held by reference, so its owner changes
 * it in place and then calls notifyDataSetChanged. Taps are forwarded to the SearchItemListener
 * along with the row's Data.
 */
package com.renladex.brokart.ui.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.renladex.brokart.R

/**
 * searchResult is the caller's own ArrayList, not a copy, so clearing or refilling it there
 * changes what getItemCount reports.
 */
class SearchAdapter(
    var clickListener: SearchItemListener,
    var searchResult: ArrayList<Data>
) : RecyclerView.Adapter<SearchAdapter.SearchViewHolder>() {

    /**
     * Caches no child views, so onBindViewHolder looks each one up by id on every bind.
     */
    class SearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
        return SearchViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.search_item,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int = searchResult.size

    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {

        with(holder.itemView) {
            // Hands the Data at this row's position to the listener when the row is tapped.
            holder.itemView.setOnClickListener {
                clickListener.onItemClickedListener(searchResult[position])
            }
            findViewById<TextView>(R.id.searchProductName).text =
                searchResult[position].product_name
            findViewById<TextView>(R.id.searchCategoryName).text = "in " +
                    searchResult[position].category_name

            Glide.with(holder.itemView).load(searchResult[position].product_image)
                .into(findViewById<ImageView>(R.id.searchProductImage))

            // Only exactly 1 counts as in stock; 0 or 2 both halve the opacity of the image and
            // name and show the out-of-stock label. Both branches set all three views because a
            // recycled row keeps the previous item's alpha and visibility.
            if (searchResult[position].stock_status == 1) {
                findViewById<ImageView>(R.id.searchProductImage).alpha = 1F
                findViewById<TextView>(R.id.searchProductName).alpha = 1F
                findViewById<TextView>(R.id.productOutOfStock).visibility =View.GONE
            } else {
                findViewById<ImageView>(R.id.searchProductImage).alpha = .5F
                findViewById<TextView>(R.id.searchProductName).alpha = .5F
                findViewById<TextView>(R.id.productOutOfStock).visibility =View.VISIBLE
            }
        }
    }
}
