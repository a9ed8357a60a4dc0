/*
 * Checks the order screens against the test server. Orders are put straight into server.orders.
 * The list is then opened either through More or by starting the activity directly. The list tests
 * wait on the recycler's item count or on the empty view before they read anything. The details
 * test takes the intent the list fired on a tap and starts the details screen with it, so the
 * details show the order picked from the list.
 */
package com.renladex.brokart

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renladex.brokart.stub.Order
import com.renladex.brokart.stub.OrderLine
import com.renladex.brokart.ui.order.OrderListActivity
import com.renladex.brokart.ui.orderDetails.OrderDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Test

/** Jobs 12 and 13: the user's orders from More, and the tapped order's details. */
class OrdersTest : AppTest() {

    /**
     * Adds an order with the given id and otherwise fixed fields: one apple line of 2.0 kg at
     * 180.0 (360.0), plus 40.0 delivery, for a 400.0 grand total. The fixed values let the tests
     * assert exact strings.
     */
    private fun placeOrder(id: String) {
        server.orders += Order(id, "1", "2024-05-01 10:00", "Placed", "12 MG Road, Kochi", "682001",
            "Home delivery", "7 AM - 10 AM", listOf(OrderLine("Apple", 180.0, 2.0, "kg", "prod_apple", 360.0)),
            360.0, 40.0, 400.0)
    }

    private fun orderList(): OrderListActivity {
        logIn()
        return fromMore(R.id.settingsOrder, OrderListActivity::class.java)
    }

    private fun OrderListActivity.orders() = findViewById<RecyclerView>(R.id.orderRecycler)

    @Test
    fun moreOpensTheUsersOrdersFromTheServer() {
        placeOrder("500")
        placeOrder("501")
        val list = orderList()
        // Row 0 is expected to hold 501, the order added second.
        waitUntil { list.orders().adapter!!.itemCount == 2 }
        val first = row(list.orders(), 0)
        assertEquals("Order no: 501", first.findViewById<TextView>(R.id.order_id).text)
        assertEquals("Status: Placed", first.findViewById<TextView>(R.id.order_status).text)
    }

    @Test
    fun tappedOrderOpensItsDetails() {
        placeOrder("500")
        logIn()
        val list = start(OrderListActivity::class.java)
        waitUntil { list.orders().adapter!!.itemCount == 1 }
        row(list.orders(), 0).performClick()
        // The intent fired by the tap is reused to start the details screen, so the details depend
        // on what the list put in it for order 500.
        val intent = assertStarted(list, OrderDetailsActivity::class.java)

        val details = start(OrderDetailsActivity::class.java, intent)
        fun text(id: Int) = details.findViewById<TextView>(id).text.toString()
        assertEquals("Order no: 500", text(R.id.orderDetailsNumber))
        assertEquals("Delivery address: 12 MG Road, Kochi", text(R.id.orderDetailsAddress))
        assertEquals("Time slot: 7 AM - 10 AM", text(R.id.orderDetailsSlot))
        val product = details.findViewById<LinearLayout>(R.id.orderDetailsProducts).getChildAt(0)
        assertEquals("Apple", product.findViewById<TextView>(R.id.orderProductName).text)
        assertEquals("Quantity: 2.0 kg", product.findViewById<TextView>(R.id.orderProductQuantity).text)
        assertEquals("Delivery charge: ₹ 40.0", text(R.id.orderDetailsDeliveryCharge))
        assertEquals("Grand total: ₹ 400.0", text(R.id.orderDetailsGrandTotal))
    }

    @Test
    fun noOrdersShowsTheEmptyView() {
        logIn()
        val list = start(OrderListActivity::class.java)
        // With no order placed, the empty view must turn visible and the recycler must be hidden.
        waitUntil { list.findViewById<View>(R.id.noOrdersView).visibility == View.VISIBLE }
        assertEquals(View.GONE, list.orders().visibility)
    }

    @Test
    fun offlineShowsTheNetworkDialog() {
        logIn()
        // The dialog is checked right after start, with no wait.
        offline()
        start(OrderListActivity::class.java)
        assertEquals(string(R.string.network_connection_message), dialogMessage())
    }
}
