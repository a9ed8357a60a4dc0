/*
 * Fills the order details screen from one order object: header lines, one inflated row per product
 * in list order, and the three totals. Each label joins a string resource with an order field, so
 * the resource texts decide the wording around each value.
 */
package com.renladex.brokart.ui.orderDetails

import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.renladex.brokart.R
import com.renladex.brokart.ui.base.BaseActivity
import com.renladex.brokart.ui.order.Data
import kotlinx.android.synthetic.main.activity_order_details.*

/**
 * Shows the order passed as the order_data extra; it makes no server call.
 */
class OrderDetailsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_details)
        title = getString(R.string.order_details)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // A missing extra, or one of another class, makes this cast throw, so the screen cannot
        // open without a serialised order Data.
        val order = intent.getSerializableExtra(getString(R.string.order_data)) as Data

        // These three lines append the value after the resource text with a literal separator; the
        // lines after them pass it into the resource's format placeholder instead.
        orderDetailsNumber.text = getString(R.string.order_no) + " " + order.order_id
        orderDetailsDate.text = getString(R.string.date) + " " + order.order_date
        orderDetailsStatus.text = getString(R.string.order_status_title) + ": " + order.order_status
        orderDetailsAddress.text = getString(R.string.order_address, order.delivery_address)
        orderDetailsPincode.text = getString(R.string.order_pincode, order.delivery_pincode)
        orderDetailsType.text = getString(R.string.order_delivery_type, order.delivery_type)
        orderDetailsSlot.text = getString(R.string.order_time_slot, order.slot_name)
        orderDetailsPacked.text = getString(R.string.order_packed_on, order.packed_date)
        orderDetailsDispatched.text = getString(R.string.order_dispatched_on, order.dispatched_date)
        orderDetailsDelivered.text = getString(R.string.order_delivered_on, order.delivered_date)
        for (product in order.products) {
            // Inflated against orderDetailsProducts for its layout params but not attached, since
            // addView below attaches each row exactly once.
            val row = layoutInflater.inflate(R.layout.order_product_item, orderDetailsProducts, false)
            // Glide.with(this) ties the image load to this activity's lifecycle, so pending loads
            // stop when the screen is destroyed.
            Glide.with(this).load(product.product_image).into(row.findViewById<ImageView>(R.id.orderProductImage))
            row.findViewById<TextView>(R.id.orderProductName).text = product.product_name
            // Numbers are converted to text first, so these resources receive strings as their
            // format arguments.
            row.findViewById<TextView>(R.id.orderProductPrice).text = getString(R.string.order_product_price, product.product_amount.toString())
            row.findViewById<TextView>(R.id.orderProductQuantity).text = getString(
                R.string.order_product_quantity, product.product_amount_quantity.toString(), product.product_amount_quantity_unit)
            row.findViewById<TextView>(R.id.orderProductTotal).text = getString(R.string.order_product_total, product.total.toString())
            orderDetailsProducts.addView(row)
        }
        orderDetailsTotal.text = getString(R.string.order_total, order.total_amount.toString())
        orderDetailsDeliveryCharge.text = getString(R.string.order_delivery_charge, order.delivery_charge.toString())
        orderDetailsGrandTotal.text = getString(R.string.order_grand_total, order.grand_total.toString())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home)
            // Up behaves like the back key, and every menu item is reported as handled.
            onBackPressed()
        return true
    }
}
