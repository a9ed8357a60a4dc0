/*
 * Shows related products in a RecyclerView, one row per list entry. Each row gets its image loaded
 * by Glide, its name, and its price with unit. Tapping a row passes that entry to the hosting
 * context through IProductDetails.
 */
package com.renladex.brokart.ui.productDetails

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.renladex.brokart.R

class RelatedProductsAdapter(
    var context: Context,
    var relatedProductsList: kotlin.collections.ArrayList<RelatedProducts>


): RecyclerView.Adapter<RelatedProductsAdapter.ProductViewHolder>() {

     /**
      * The cast runs at construction, so the context must implement IProductDetails, or creating
      * the adapter throws ClassCastException.
      */
     var listener: IProductDetails? = context as IProductDetails

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        return ProductViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.related_product_list_item,parent,false))
    }

    override fun getItemCount(): Int {
       return relatedProductsList.size
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        Glide.with(context)
            .load(relatedProductsList[position].product_image)
        .into(holder.itemView.findViewById<ImageView>(R.id.relatedProductImage))

        holder.itemView.findViewById<TextView>(R.id.productName).text =relatedProductsList[position].product_name
        // The price is the amount, a slash, then the unit, so 40.0 with kg shows as 40.0/kg.
        holder.itemView.findViewById<TextView>(R.id.productPrice).text =relatedProductsList[position].product_amount.toString()+"/"+relatedProductsList[position].product_unit

        holder.itemView.setOnClickListener {
            listener?.relatedProductSelected(relatedProductsList.get(position))
        }

    }

    class ProductViewHolder(itemView: View):RecyclerView.ViewHolder(itemView)
}
