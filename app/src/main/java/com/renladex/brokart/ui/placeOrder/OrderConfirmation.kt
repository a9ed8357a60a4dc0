/*
 * Shows an order summary, lets the user pick a delivery type and time slot, and sends the order
 * through OrderConfirmationPresenter, which answers through the IOrderConfirmation callbacks here.
 * onCreate calls init, which builds the adapters and the presenter, and then asks for the summary.
 * The summary fills the two shared lists and saves the subtotal; deliveryTypeSelected reads that
 * subtotal later. The confirm button sends the form to validateInputs, and the presenter replies
 * with an invalid* callback, processFailed, a closing dialog or confirmOrderSuccess. Most failure
 * dialogs finish the activity whether they are confirmed or cancelled.
 */
package com.renladex.brokart.ui.placeOrder

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager

import com.renladex.brokart.R
import com.renladex.brokart.ui.base.BaseActivity
import com.renladex.brokart.ui.home.HomeActivity
import com.renladex.brokart.utils.hide
import com.renladex.brokart.utils.show
import com.renladex.brokart.utils.showDialog
import com.renladex.brokart.utils.toast
import com.renladex.brokart.webservice.NoConnectivityException
import kotlinx.android.synthetic.main.activity_order_confirmation.*
import kotlinx.android.synthetic.main.order_placed_layout.*

class OrderConfirmation : BaseActivity(), IOrderConfirmation, View.OnClickListener {

    // This same list object is given to DeliveryTypeAdapter in init. It is cleared and refilled in
    // place, so the adapter shows the new rows after notifyDataSetChanged. timeSlotList below
    // works the same way with TimeSlotAdapter.
    var deliveryTypeList = ArrayList<DeliveryType>()
    var timeSlotList = ArrayList<TimeSlot>()
    // This stays null until init runs. Every call goes through ?., so a call made before init does
    // nothing.
    var presenter: OrderConfirmationPresenter? = null
    var timeSlotAdapter: TimeSlotAdapter? = null
    var deliveryTypeAdapter: DeliveryTypeAdapter? = null
    // This is null until getOrderSummarySuccess stores the summary total. deliveryTypeSelected
    // adds the delivery charge to it.
    var cartSubTotal: Double? = null

    // processFailed calls this for both account-not-verified messages. By then processFailed has
    // already hidden the spinner.
    override fun accountNotVerified() {
        //not implemented
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_order_confirmation)

        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.confirm_order)

        // init must run before getOrderSummary because init creates the presenter. If the order
        // were reversed, presenter?. would skip the request silently.
        init()
        // The spinner stays up and the content stays hidden until getOrderSummarySuccess reveals
        // the content or processFailed hides the spinner.
        orderSummaryProgress.show()
        orderSummaryRoot.visibility = View.GONE

        presenter?.getOrderSummary()

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        // This returns true for every item, so every menu item is treated as handled, not only the
        // home button.
        return true
    }

    fun init() {
        // Both lists use a two-column grid.
        timeSlotRecycler.layoutManager = GridLayoutManager(this@OrderConfirmation, 2)
        timeSlotAdapter = TimeSlotAdapter(this@OrderConfirmation, timeSlotList)
        timeSlotRecycler.adapter = timeSlotAdapter

        deliveryOptionRecycler.layoutManager = GridLayoutManager(this@OrderConfirmation, 2)
        deliveryTypeAdapter = DeliveryTypeAdapter(this@OrderConfirmation, deliveryTypeList)
        deliveryOptionRecycler.adapter = deliveryTypeAdapter

        presenter = OrderConfirmationPresenter(this@OrderConfirmation)

        confirmOrderButton.setOnClickListener(this)

    }

    override fun processFailed(message: String?) {
        orderSummaryProgress.hide()
        // Kotlin's equals on a nullable String accepts null, so a null message reaches the toast
        // branch. This first check and the "Admin not verified" check match case exactly. The
        // checks passing true ignore case, so "time slot not found" still takes the time-slot
        // branch.
        if (message.equals(NoConnectivityException.errorMessage)) {
            showDialog(
                getString(R.string.network_connection_message),
                getString(R.string.network_connection_title), true, false
            )
        } else if (message.equals("Home delivery is not available in your location", true)) {
            showDialog(
                getString(R.string.delivery_unavailable_message),
                getString(R.string.delivery_unavailable), true, false
            )
        } else if (message.equals("Time slot not found", true)) {
            noTimeSlotAvailable()
        } else if (message.equals("Your account is not verified by admin", true)
            || message.equals("Admin not verified")
        ) {
            accountNotVerified()
        } else {
            toast(message)
        }
    }

    override fun getOrderSummarySuccess(data: Data?) {
        orderSummaryProgress.hide()
        orderSummaryRoot.visibility = View.VISIBLE
        // To show time slots
        timeSlotList.clear()
        // The cast needs data and time_slots to be non-null lists. A null value in either place
        // makes the cast throw before the list is refilled.
        timeSlotList.addAll(data?.time_slots as ArrayList<TimeSlot>)
        timeSlotRecycler.adapter?.notifyDataSetChanged()
        // To show delivery type.
        deliveryTypeList.clear()
        deliveryTypeList.addAll(data?.delivery_types as ArrayList<DeliveryType>)

        deliveryOptionRecycler.adapter?.notifyDataSetChanged()
        // The delivery charge starts at 0.0, so the grand total equals the subtotal until a
        // delivery type is chosen. For example, a total of 250.0 shows "₹ 250.0" in both the
        // subtotal and grand total fields.
        cartSubTotal = data?.total
        totalAmount.text = "₹ ${data?.total}"
        grantTotalAmount.text = "₹ ${data?.total}"
        deliveryAmount.text = "₹ 0.0"

        //To add default Address
        deliveryAddress.setText(data?.user_address?.user_address)
        pincode.setText(data?.user_address?.user_pincode)
    }

    override fun productOutOfStock() {
        orderSummaryProgress.hide()
        // Tapping OK and cancelling the dialog both close the screen, so the user cannot stay on
        // an order with out-of-stock items.
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.out_of_stock_title))
            .setMessage(getString(R.string.out_of_stock_message))
            .setIcon(R.mipmap.ic_launcher)
            .setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                dialog.dismiss()
                finish()
            }
            .setOnCancelListener {
                finish()
            }
            .create()
            .show()

    }

    override fun invalidDeliveryAddress() {
        orderSummaryProgress.hide()
        // The field gets focus first so that the error set next is shown on the field the user is
        // looking at. invalidPinCode does the same.
        deliveryAddress.requestFocus()
        deliveryAddress.error = getString(R.string.invalid_address)
    }

    override fun invalidPinCode() {
        orderSummaryProgress.hide()
        pincode.requestFocus()
        pincode.error = getString(R.string.invalid_pincode)
    }

    override fun invalidDeliveryType() {
        orderSummaryProgress.hide()
        toast(getString(R.string.invalid_delivery_type))
    }

    override fun invalidDeliveryTimeSlot() {
        orderSummaryProgress.hide()
        toast(getString(R.string.invalid_delivery_slot))
    }

    override fun confirmOrderSuccess() {
        orderSummaryProgress.hide()

        val dialog = Dialog(this)
        dialog.setContentView(R.layout.order_placed_layout)

        // Tapping the button and cancelling the dialog lead to the same place.
        // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing HomeActivity in the
        // task. finish then closes this screen as well.
        dialog.continue_shopping.setOnClickListener {
            // to directly move to Home Screen.
            val intent = Intent(this@OrderConfirmation, HomeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            dialog.dismiss()
            finish()
        }

        dialog.setOnCancelListener {
            val intent = Intent(this@OrderConfirmation, HomeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }

        dialog.show()
    }

    override fun orderTimeExceeded() {
        // Both OK and cancel finish the activity, so after this message no order can be placed
        // from this screen.
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.place_order_time_exceeded))
            .setMessage(getString(R.string.place_order_time_exceeded_message))
            .setIcon(R.mipmap.ic_launcher)
            .setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                dialog.dismiss()
                finish()
            }
            .setOnCancelListener {
                finish()
            }
            .create()
            .show()
    }

    override fun deliveryOptionNotAvailable() {
        // Like the other closing dialogs, this one finishes the activity on both OK and cancel.
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.delivery))
            .setMessage(getString(R.string.delivery_not_available))
            .setIcon(R.mipmap.ic_launcher)
            .setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                dialog.dismiss()
                finish()
            }
            .setOnCancelListener {
                finish()
            }
            .create()
            .show()
    }

    override fun deliveryTypeSelected(position: Int) {
        // position is an index into deliveryTypeList. The grand total adds the delivery charge to
        // the subtotal saved in getOrderSummarySuccess; for example, a charge of 40.0 on 250.0
        // shows "₹ 290.0". It needs cartSubTotal to be set, or !! throws.
        deliveryAmount.text = "₹ ${deliveryTypeList[position].delivery_charge}"
        grantTotalAmount.text =
            "₹ ${deliveryTypeList[position].delivery_charge +
                    cartSubTotal!!}"
    }

    // processFailed also calls this for the "Time slot not found" message. Either way the screen
    // closes on OK or cancel.
    override fun noTimeSlotAvailable() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.no_time_slot_title))
            .setMessage(getString(R.string.no_time_slot_message))
            .setIcon(R.mipmap.ic_launcher)
            .setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                dialog.dismiss()
                finish()
            }
            .setOnCancelListener {
                finish()
            }
            .create()
            .show()
    }

    override fun onClick(v: View?) {
        // Only the confirm button is registered with this listener in init, so other views never
        // reach the check.
        if (v?.id == R.id.confirmOrderButton) {
            // The spinner stays up until the presenter answers. Each invalid* callback and
            // processFailed hide it again. A tap while it is up is ignored, so the order is sent
            // once.
            if (orderSummaryProgress.visibility == View.VISIBLE) return
            orderSummaryProgress.show()
            // The address and pincode are trimmed before they are sent. The selected type and slot
            // are passed as they come from the adapters. When an adapter is null, the safe call
            // passes null instead.
            presenter?.validateInputs(
                deliveryAddress.text.toString().trim(),
                pincode.text.toString().trim(),
                deliveryTypeAdapter?.getSelectedDeliveryType(),
                timeSlotAdapter?.getSelectedTimeSlot()

            )
        }
    }
}
