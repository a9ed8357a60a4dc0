/*
 * Tests OrderConfirmation, started directly for user "1" with a cart seeded on the server.
 * summary() waits until the summary root shows, so the address, pincode, totals and option lists
 * are filled. Tests then tap the delivery-option and time-slot rows through row(), edit the fields
 * and press confirm. Checks cover the shown totals, the order of the local checks, the order
 * stored on the server, and the server's refusals. Each refusal shows a dialog whose OK closes the
 * screen.
 */
package com.renladex.brokart

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.renladex.brokart.stub.CartLine
import com.renladex.brokart.ui.home.HomeActivity
import com.renladex.brokart.ui.placeOrder.OrderConfirmation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.time.Clock
import java.time.Instant
import java.time.ZoneOffset

/** Job 11: the order summary, its checks, placing the order and the server's refusals. */
class OrderConfirmationTest : AppTest() {

    /**
     * The default cart is one line of 2.0 kg of product "102", which gives a total of 360.0.
     */
    private fun confirmation(vararg lines: CartLine = arrayOf(CartLine("c1", "102", 2.0))): OrderConfirmation {
        logIn()
        server.carts["1"] = mutableListOf(*lines)
        return start(OrderConfirmation::class.java)
    }

    /**
     * The root stays hidden until the summary reply is drawn, so no test reads or edits a field
     * before the server has filled it.
     */
    private fun summary() = confirmation().also { a ->
        waitUntil { a.findViewById<View>(R.id.orderSummaryRoot).visibility == View.VISIBLE }
    }

    private fun OrderConfirmation.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun OrderConfirmation.field(id: Int) = findViewById<EditText>(id)
    private fun OrderConfirmation.option(list: Int, position: Int) = row(findViewById<RecyclerView>(list), position)
    private fun OrderConfirmation.confirm() = findViewById<View>(R.id.confirmOrderButton).performClick()

    @Test
    fun summaryThenValidOrderIsPlacedAndSuccessDialogReturnsHome() {
        val screen = summary()
        fun label(list: Int, position: Int) = screen.option(list, position).findViewById<TextView>(R.id.timeSlot).text
        // Before a delivery option is picked, the grand total equals the item total of 360.0.
        assertEquals(listOf("12 MG Road, Kochi", "682001", "₹ 360.0", "₹ 360.0"), listOf(screen.text(R.id.deliveryAddress),
            screen.text(R.id.pincode), screen.text(R.id.totalAmount), screen.text(R.id.grantTotalAmount)))
        assertEquals("12 PM - 3 PM", label(R.id.timeSlotRecycler, 1))
        assertEquals("Store pickup", label(R.id.deliveryOptionRecycler, 1))

        // Option 0 is home delivery, as the stored order shows. It adds 40.0, so the grand total
        // becomes 360.0 + 40.0 = 400.0.
        screen.option(R.id.deliveryOptionRecycler, 0).performClick()
        assertEquals("₹ 40.0", screen.text(R.id.deliveryAmount))
        assertEquals("₹ 400.0", screen.text(R.id.grantTotalAmount))
        screen.option(R.id.timeSlotRecycler, 1).performClick()
        screen.confirm()

        // The success dialog is recognised by its continue_shopping view. By then the server holds
        // exactly one order and no cart for user "1".
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.continue_shopping) != null }
        val order = server.orders.single()
        assertEquals(listOf("12 MG Road, Kochi", "682001", "Home delivery", "12 PM - 3 PM"),
            listOf(order.address, order.pincode, order.deliveryType, order.slotName))
        assertEquals(400.0, order.grandTotal, 0.0)
        assertNull(server.carts["1"])

        latestDialog().findViewById<View>(R.id.continue_shopping).performClick()
        val home = assertStarted(screen, HomeActivity::class.java)
        // FLAG_ACTIVITY_CLEAR_TOP is set on the Home intent, and the confirmation screen is
        // finishing.
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun addressPincodeTypeAndSlotAreCheckedBeforeOrdering() {
        val screen = summary()
        // The checks run in order, and each stops the order: an address of spaces only, a
        // five-digit pincode, no delivery type, then no slot. The first two set the field's error,
        // and the last two toast.
        screen.field(R.id.deliveryAddress).setText("  ")
        screen.confirm()
        assertEquals(string(R.string.invalid_address), screen.field(R.id.deliveryAddress).error)

        screen.field(R.id.deliveryAddress).setText("12 MG Road, Kochi")
        screen.field(R.id.pincode).setText("68200")
        screen.confirm()
        assertEquals(string(R.string.invalid_pincode), screen.field(R.id.pincode).error)

        screen.field(R.id.pincode).setText("682001")
        screen.confirm()
        assertEquals(string(R.string.invalid_delivery_type), toast())

        // Store pickup is chosen here, but a time slot is still required before any order is sent.
        screen.option(R.id.deliveryOptionRecycler, 1).performClick()
        screen.confirm()
        assertEquals(string(R.string.invalid_delivery_slot), toast())
        assertTrue(server.orders.isEmpty())
    }

    @Test
    fun homeDeliveryToAnUnservedPincodeIsRefused() {
        val screen = summary()
        // This pincode passes the local checks, but the server refuses home delivery to it with a
        // dialog, and no order is stored.
        screen.field(R.id.pincode).setText("695001")
        screen.option(R.id.deliveryOptionRecycler, 0).performClick()
        screen.option(R.id.timeSlotRecycler, 0).performClick()
        screen.confirm()
        assertEquals(string(R.string.delivery_unavailable_message), dialogMessage())
        assertTrue(server.orders.isEmpty())
    }

    /** The server refuses the summary for stock first, then the deadline, then missing slots. */
    @Test
    fun summaryRefusalsShowTheirDialogsAndOkClosesTheScreen() {
        // The clock is after the 21:00 cutoff and there are no time slots, so all three refusals
        // apply at once. The out-of-stock cart shows stock wins, and the default cart shows the
        // deadline comes next. Moving the clock before the cutoff leaves only the missing slots.
        server.clock = Clock.fixed(Instant.parse("2024-05-01T22:00:00Z"), ZoneOffset.UTC)
        server.orderCutoff = "21:00"
        server.timeSlots.clear()
        assertRefused(R.string.out_of_stock_message, confirmation(CartLine("c1", "103", 1.0)))
        assertRefused(R.string.place_order_time_exceeded_message, confirmation())
        server.clock = Clock.fixed(Instant.parse("2024-05-01T08:00:00Z"), ZoneOffset.UTC)
        assertRefused(R.string.no_time_slot_message, confirmation())
    }

    /**
     * The screen is given as an argument, so its summary request has started before the dialog is
     * awaited.
     */
    private fun assertRefused(message: Int, screen: OrderConfirmation) {
        assertEquals(string(message), dialogMessage())
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Pressing OK finishes the screen, and waiting on isFinishing checks that before the next
        // confirmation starts.
        waitUntil { screen.isFinishing }
    }

    @Test
    fun offlineShowsTheNetworkDialog() {
        // Offline before start, so the screen shows the network dialog.
        offline()
        confirmation()
        assertEquals(string(R.string.network_connection_message), dialogMessage())
    }
}
