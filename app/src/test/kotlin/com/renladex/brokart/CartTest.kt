/*
 * Drives the cart tab of HomeActivity against the in-process server. Each test seeds server.carts
 * for user "1" and opens the cart through an intent extra. It then runs the main looper until the
 * subtotal, a row label or a dialog shows the server's reply. Row buttons are reached through
 * row(), which lays the RecyclerView out so its view holders exist. Results are checked both on
 * screen and in the server's own cart lists. Two tests hold the server's monitor so that requests
 * stay unanswered while the tab changes or the activity pauses.
 */
package com.renladex.brokart

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.renladex.brokart.stub.CartLine
import com.renladex.brokart.ui.cart.CartFragment
import com.renladex.brokart.ui.home.HomeActivity
import com.renladex.brokart.ui.login.LoginActivity
import com.renladex.brokart.ui.placeOrder.OrderConfirmation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Job 10, the cart, and the start of job 11: its place-order button. */
class CartTest : AppTest() {

    /**
     * The extra's key and value both come from string resources, while
     * HomeTest.theCartExtraOpensTheCart writes the key as the literal "fragment".
     */
    private fun cartIntent() = Intent(app, HomeActivity::class.java).putExtra(string(R.string.fragment), string(R.string.cart))

    private fun openCart(): HomeActivity = start(HomeActivity::class.java, cartIntent())

    /**
     * Logs in first because a logged-out cart shows the login layout instead of a list. Waiting
     * for a non-empty subtotal means the first cart reply is on screen before any row is pressed.
     */
    private fun loadedCart(vararg lines: CartLine): HomeActivity {
        logIn()
        // Replaces any cart user "1" already had; the list is mutable so the server can change
        // quantities and drop lines in place, which the tests then read back.
        server.carts["1"] = mutableListOf(*lines)
        return openCart().also { a -> waitUntil { a.text(R.id.cartSubTotal).isNotEmpty() } }
    }

    private fun HomeActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * row() measures and lays the list out again on each call, so a row rebuilt after a reply is
     * found fresh rather than read from an old view.
     */
    private fun HomeActivity.line(position: Int) = row(findViewById<RecyclerView>(R.id.cartRecycler), position)
    private fun HomeActivity.press(position: Int, button: Int) = line(position).findViewById<View>(button).performClick()
    private fun HomeActivity.quantity(position: Int) = line(position).findViewById<TextView>(R.id.cartQuantity).text.toString()

    @Test
    fun cartListsLinesWithSubtotalAndPlusMinusChangeTheServer() {
        // Product "102" shows as Apple. A subtotal of 360.0 for 2.0 kg means 180.0 per kg, so one
        // increment to 3.0 gives 540.0 and the decrement returns to 2.0.
        val cart = loadedCart(CartLine("c1", "102", 2.0))
        assertEquals("Subtotal (1 items): 360.0/-", cart.text(R.id.cartSubTotal))
        assertEquals("Apple", cart.line(0).findViewById<TextView>(R.id.productDetails).text)

        cart.press(0, R.id.cartIncrementQuantity)
        // The label changes only once the server's reply is drawn, so checking the server's
        // quantity after this wait cannot race the request.
        waitUntil { cart.quantity(0) == "3.0 kg" }
        assertEquals(3.0, server.carts["1"]!![0].quantity, 0.0)
        assertEquals("Subtotal (1 items): 540.0/-", cart.text(R.id.cartSubTotal))

        cart.press(0, R.id.cartDecrementQuantity)
        waitUntil { cart.quantity(0) == "2.0 kg" }
        assertEquals(2.0, server.carts["1"]!![0].quantity, 0.0)
    }

    @Test
    fun pastMaximumOrBelowMinimumShowsDialogsAndNoLimitMeansNone() {
        val cart = loadedCart(CartLine("c1", "102", 10.0), CartLine("c2", "104", 1.0), CartLine("c3", "105", 50.0))
        cart.press(0, R.id.cartIncrementQuantity)
        assertEquals(string(R.string.max_qty_exceeded_message), dialogMessage())
        // Without the dismiss, the next dialogMessage() would return at once with this dialog's
        // text, because it reads whichever dialog is newest and still showing.
        latestDialog().dismiss()
        cart.press(1, R.id.cartDecrementQuantity)
        assertEquals(string(R.string.minimum_qty_msg), dialogMessage())

        cart.press(2, R.id.cartIncrementQuantity) // Onion's maximum 0 means no upper limit
        waitUntil { cart.quantity(2) == "51.0 kg" }
        assertEquals(listOf(10.0, 1.0, 51.0), server.carts["1"]!!.map { it.quantity })
    }

    @Test
    fun removeAsksFirstThenTheServerLosesTheLine() {
        val cart = loadedCart(CartLine("c1", "102", 2.0), CartLine("c2", "104", 1.0))
        cart.press(0, R.id.cart_remove_button)
        assertEquals(string(R.string.cart_remove_confirmation), dialogMessage())
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Line c2 costs 40.0 at 1.0, so once c1 is gone the subtotal counts one item at 40.0.
        waitUntil { cart.text(R.id.cartSubTotal) == "Subtotal (1 items): 40.0/-" }
        assertEquals(listOf("c2"), server.carts["1"]!!.map { it.id })
        assertEquals(string(R.string.removed_from_cart), toast())
    }

    @Test
    fun aDecimalStepAddsWithoutATail() {
        // Changes the product's steps on the server to tenths. In binary floating point, 0.2 plus
        // 0.1 is 0.30000000000000004, and the label must still read exactly "0.3 kg".
        server.products["102"]!!.apply { minimum = 0.1; increment = 0.1 }
        val cart = loadedCart(CartLine("c1", "102", 0.2))
        cart.press(0, R.id.cartIncrementQuantity)
        // Waiting for any change, then asserting the exact text, makes a badly rounded label fail
        // with its real value instead of timing out.
        waitUntil { cart.quantity(0) != "0.2 kg" }
        assertEquals("0.3 kg", cart.quantity(0))
    }

    @Test
    fun removalFindsItsLineAfterAnUpdateReplacedTheList() {
        val cart = loadedCart(CartLine("c1", "102", 2.0), CartLine("c2", "104", 1.0))
        // The increment's reply replaces the adapter's list while the remove dialog is open. The
        // positive button is pressed only after the label reads 3.0 kg, so removal has to find c1
        // in the new list. That leaves Tomato alone at 40.0.
        cart.press(0, R.id.cartIncrementQuantity)
        cart.press(0, R.id.cart_remove_button)
        dialogMessage()
        waitUntil { cart.quantity(0) == "3.0 kg" }
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { toast() == string(R.string.removed_from_cart) }
        assertEquals("Subtotal (1 items): 40.0/-", cart.text(R.id.cartSubTotal))
        assertEquals("Tomato", cart.line(0).findViewById<TextView>(R.id.productDetails).text)
    }

    @Test
    fun leavingTheCartStopsEveryRequestStillRunning() {
        // Both onRefresh and the increment start requests that the held monitor keeps unanswered.
        // Selecting the Home tab before the monitor is released destroys the cart fragment's view
        // first.
        val cart = loadedCart(CartLine("c1", "102", 2.0))
        // The stub answers nothing while the test holds it, so both requests are still running.
        synchronized(server) {
            (cart.supportFragmentManager.findFragmentById(R.id.homeContainer) as CartFragment).onRefresh()
            cart.press(0, R.id.cartIncrementQuantity)
            cart.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_home
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Their replies come within a second, and no callback may reach the cart's destroyed view.
        val end = System.currentTimeMillis() + 1000
        // Pumping the looper for a full second lets the late replies run their callbacks. Anything
        // they throw is caught by the handler AppTest installs and is rethrown in stopServer,
        // failing the test.
        waitUntil { System.currentTimeMillis() > end }
    }

    @Test
    fun aRefreshCutOffByAPauseRunsAgainOnReturn() {
        logIn()
        server.carts["1"] = mutableListOf(CartLine("c1", "102", 2.0))
        // The first cart request cannot be answered before pause() because the monitor is held.
        // The resumed activity must then request the cart again for the 360.0 subtotal to appear.
        val controller = synchronized(server) { Robolectric.buildActivity(HomeActivity::class.java, cartIntent()).setup().pause() }
        val cart = controller.resume().get()
        waitUntil { cart.text(R.id.cartSubTotal) == "Subtotal (1 items): 360.0/-" }
    }

    @Test
    fun emptyCartShowsEmptyView() {
        // Logged in but with no cart seeded for user "1", so the reply shows the empty view and
        // the place-order button stays hidden.
        logIn()
        val cart = openCart()
        waitUntil { cart.findViewById<View>(R.id.emptyCart).visibility == View.VISIBLE }
        assertEquals(View.GONE, cart.findViewById<View>(R.id.placeOrderButton).visibility)
    }

    @Test
    fun loggedOutShowsLoginButtonThatOpensLogin() {
        // No logIn() here, so the login layout shows and its button starts LoginActivity.
        val cart = openCart()
        assertEquals(View.VISIBLE, cart.findViewById<View>(R.id.user_not_logged_in_layout).visibility)
        cart.findViewById<View>(R.id.loginButton).performClick()
        assertStarted(cart, LoginActivity::class.java)
    }

    @Test
    fun offlineShowsTheNetworkDialog() {
        logIn()
        // offline() clears the active network info, and opening the cart then shows the network
        // dialog.
        offline()
        openCart()
        assertEquals(string(R.string.network_connection_message), dialogMessage())
    }

    @Test
    fun placeOrderOpensConfirmationUnlessAnItemIsOutOfStock() {
        val cart = loadedCart(CartLine("c1", "102", 2.0))
        cart.findViewById<View>(R.id.placeOrderButton).performClick()
        assertStarted(cart, OrderConfirmation::class.java)

        // A second HomeActivity is used for the blocked case. Product "103" is out of stock, so
        // its row shows the marker and place order gives a dialog. nextStarted() returning null
        // shows nothing was started.
        val blocked = loadedCart(CartLine("c1", "102", 2.0), CartLine("c2", "103", 1.0))
        assertEquals(View.VISIBLE, blocked.line(1).findViewById<View>(R.id.productOutOfStock).visibility)
        blocked.findViewById<View>(R.id.placeOrderButton).performClick()
        assertEquals(string(R.string.out_of_stock_message), dialogMessage())
        assertNull(nextStarted(blocked))
    }
}
