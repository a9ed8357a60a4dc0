/*
 * Shows each Category as a grid cell with a Glide-loaded image and a name, and reports taps to a
 * CategoryClickListener. The list is held by reference, so the owner changes it in place and then
 * calls notifyDataSetChanged to refresh the cells.
 */
package com.renladex.brokart.ui.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.renladex.brokart.R
import com.renladex.brokart.ui.home.data.Category

class CategoryAdapter(
    var context: Context?,
    var listener: CategoryClickListener,
    var categoryList: ArrayList<Category>
) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        return CategoryViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.category_item_layout, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return categoryList.size
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        Glide.with(holder.itemView)
            .load(categoryList[position].category_image)
            .into(holder.itemView.findViewById<ImageView>(R.id.categoryImage))

        holder.itemView.findViewById<TextView>(R.id.categoryName).text =categoryList[position].category_name
        // The position is captured at bind time and the list is read when the tap happens, so the
        // row's id and name are passed on. Each rebind replaces the previous listener on a
        // recycled view.
        holder.itemView.setOnClickListener { listener.onItemClick(categoryList[position].category_id,categoryList[position].category_name) }
    }

    class CategoryViewHolder(itemView: View):RecyclerView.ViewHolder(itemView)
}
