/*
 * Drives the product detail screen against the test server's catalogue, opened through the
 * product_id extra. open waits until the root view turns visible, so every assertion after it sees
 * a loaded product. The quantity tests click plus and minus and read the quantity text. A step out
 * of range is expected to raise a dialog and leave the value unchanged. After logIn, cart and
 * wish-list actions are checked in the server maps under key "1". When logged out, both must show
 * the login dialog and leave those maps untouched.
 */
package com.renladex.brokart

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.renladex.brokart.ui.login.LoginActivity
import com.renladex.brokart.ui.productDetails.ProductDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Jobs 6, 7 and 8: product details, add to cart and the wish-list toggle. */
class ProductDetailTest : AppTest() {

    /**
     * Starts the screen for the given product id and blocks until product_detail_root is visible.
     * The offline test calls start itself instead of this.
     */
    private fun open(id: String): ProductDetailActivity {
        val activity = start(
            ProductDetailActivity::class.java,
            Intent(app, ProductDetailActivity::class.java).putExtra("product_id", id)
        )
        waitUntil { activity.findViewById<View>(R.id.product_detail_root).visibility == View.VISIBLE }
        return activity
    }

    private fun ProductDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Reads which resource the first relative compound drawable (the start side) of the wish-list
     * label came from, so the icon can be compared with R.drawable ids.
     */
    private fun ProductDetailActivity.wishIcon() =
        shadowOf(findViewById<TextView>(R.id.addToWishlist).compoundDrawablesRelative[0]).createdFromResId
    private fun ProductDetailActivity.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun showsTheProductAndItsRelatedProducts() {
        val activity = open("101")
        assertEquals("Banana", activity.text(R.id.productDetails))
        assertEquals("Ripe Nendran bananas.", activity.text(R.id.productDescription))
        assertEquals("Rs 60.0/kg", activity.text(R.id.priceperunit))
        // The quantity starts at 0 kg before any click.
        assertEquals("0 kg", activity.text(R.id.quantity))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.productOutOfStock).visibility)

        val related = activity.findViewById<RecyclerView>(R.id.relatedPrductRecycler)
        assertEquals(2, related.adapter!!.itemCount)
        val apple = row(related, 0)
        assertEquals("Apple", apple.findViewById<TextView>(R.id.productName).text)
        apple.performClick()
        // Tapping a related product opens another detail screen, here for id 102.
        assertEquals("102", assertStarted(activity, ProductDetailActivity::class.java).getStringExtra("product_id"))
    }

    @Test
    fun anOutOfStockProductCannotBeAdded() {
        val activity = open("103")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.productOutOfStock).visibility)
        // All three controls must be disabled, not only the add button, so no quantity can be
        // picked either.
        for (id in listOf(R.id.addToCartButton, R.id.plusButton, R.id.minusButton))
            assertFalse(activity.findViewById<View>(id).isEnabled)
    }

    @Test
    fun offlineShowsTheNetworkDialog() {
        offline()
        start(ProductDetailActivity::class.java, Intent(app, ProductDetailActivity::class.java).putExtra("product_id", "101"))
        assertEquals(string(R.string.network_connection_message), dialogMessage())
    }

    @Test
    fun plusAndMinusStepByTheIncrementWithinTheLimits() {
        val activity = open("101")
        // Two clicks from 0 give 1.0 kg, so each step here is 0.5 kg. A minus from 0.5 runs into
        // the minimum and only shows a dialog.
        activity.click(R.id.plusButton)
        activity.click(R.id.plusButton)
        assertEquals("1.0 kg", activity.text(R.id.quantity))
        activity.click(R.id.minusButton)
        assertEquals("0.5 kg", activity.text(R.id.quantity))
        activity.click(R.id.minusButton)
        assertEquals(string(R.string.minimum_qty_msg), dialogMessage())
        assertEquals("0.5 kg", activity.text(R.id.quantity))

        // Nine steps of 0.5 from 0.5 reach 5.0 kg, the maximum. The tenth step shows the
        // over-limit dialog and keeps 5.0.
        repeat(9) { activity.click(R.id.plusButton) }
        assertEquals("5.0 kg", activity.text(R.id.quantity))
        activity.click(R.id.plusButton)
        assertEquals(string(R.string.max_qty_exceeded_message), dialogMessage())
        assertEquals("5.0 kg", activity.text(R.id.quantity))
    }

    @Test
    fun aDecimalStepReachesTheMaximumExactly() {
        // Steps of 0.1 up to a maximum of 0.3. Adding 0.1 three times as doubles gives
        // 0.30000000000000004, so comparing a plain sum with the maximum would wrongly count the
        // last step as too much.
        server.products["101"]!!.apply { minimum = 0.1; increment = 0.1; maximum = 0.3 }
        val activity = open("101")
        repeat(3) { activity.click(R.id.plusButton) }
        assertEquals("0.3 kg", activity.text(R.id.quantity))
        // No dialog at all may appear, so reaching exactly 0.3 must not count as exceeding the
        // maximum.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun longPressOnPlusRepeatsWhilePressed() {
        val activity = open("101")
        val plus = activity.findViewById<View>(R.id.plusButton)
        // The button is held pressed because the repeating is expected to go on only while it is
        // pressed. Idling 350 ms after the long click should give 2.0 kg, which is four 0.5 steps.
        // Releasing the button must stop any further steps over the next second.
        plus.isPressed = true
        plus.performLongClick()
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(350))
        assertEquals("2.0 kg", activity.text(R.id.quantity))
        plus.isPressed = false
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("2.0 kg", activity.text(R.id.quantity))
    }

    @Test
    fun addToCartPutsTheQuantityInTheServersCart() {
        logIn()
        val activity = open("101")
        activity.click(R.id.plusButton)
        activity.click(R.id.plusButton)
        activity.click(R.id.addToCartButton)
        waitUntil { toast() != null }
        assertEquals(string(R.string.added_to_cart), toast())
        // Two steps give 1.0 kg, which must be the only line in the cart under key "1".
        val line = server.carts["1"]!!.single()
        assertEquals("101" to 1.0, line.productId to line.quantity)
    }

    @Test
    fun zeroAndBelowMinimumQuantitiesAreNotAdded() {
        logIn()
        // Product 102 gets a minimum of 2.0, so one plus leaves the quantity below it. Adding at 0
        // is rejected with a toast, and adding below the minimum with a dialog naming 2.0 kg.
        // Neither attempt may create a server cart.
        server.products["102"]!!.minimum = 2.0
        val activity = open("102")
        activity.click(R.id.addToCartButton)
        assertEquals(string(R.string.invalid_quantity), toast())
        activity.click(R.id.plusButton)
        activity.click(R.id.addToCartButton)
        assertEquals(
            "You should purchase a minimum quantity of 2.0 kg. Please change the quantity to proceed further.",
            dialogMessage()
        )
        assertNull(server.carts["1"])
    }

    @Test
    fun loggedOutCartAndWishListAskToLogIn() {
        val activity = open("102")
        activity.click(R.id.plusButton)
        activity.click(R.id.addToCartButton)
        assertEquals(string(R.string.login_required), dialogMessage())
        // The first login dialog is dismissed, so the next dialogMessage reads the wish list's own
        // dialog.
        latestDialog().dismiss()

        activity.click(R.id.addToWishlist)
        assertEquals(string(R.string.login_required), dialogMessage())
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper lets the positive button's handling run before the test checks
        // that login was started.
        shadowOf(getMainLooper()).idle()
        assertStarted(activity, LoginActivity::class.java)
        assertNull(server.carts["1"])
        assertNull(server.wishLists["1"])
    }

    @Test
    fun wishListToggleAddsAndRemovesOnTheServer() {
        logIn()
        val activity = open("104")
        activity.click(R.id.addToWishlist)
        // The test waits for the label to change before it reads the server's list and the icon.
        waitUntil { activity.text(R.id.addToWishlist) == string(R.string.wishlisted) }
        assertEquals(listOf("104"), server.wishLists["1"]!!.map { it.productId })
        assertEquals(R.drawable.ic_favourite, activity.wishIcon())

        activity.click(R.id.addToWishlist)
        waitUntil { activity.text(R.id.addToWishlist) == string(R.string.add_to_wishlist) }
        // Removing leaves an empty list under "1" rather than dropping the key.
        assertEquals(emptyList<Any>(), server.wishLists["1"])
        assertEquals(R.drawable.ic_not_favourite, activity.wishIcon())
    }
}
