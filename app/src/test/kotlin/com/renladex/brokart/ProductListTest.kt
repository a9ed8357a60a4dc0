/*
 * Opens a category's product list through its category_id and category_name extras, and checks the
 * rows, the empty view, the offline dialog and the menu. The name becomes the screen title. Rows
 * are read only after the adapter reaches the expected count, and a tap is checked through the
 * intent it starts. Category "1" is expected to hold three products, and only the third is out of
 * stock.
 */
package com.renladex.brokart

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renladex.brokart.stub.Category
import com.renladex.brokart.ui.home.HomeActivity
import com.renladex.brokart.ui.productDetails.ProductDetailActivity
import com.renladex.brokart.ui.productList.ProductListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Job 5: a category's product list. */
class ProductListTest : AppTest() {

    private fun open(id: String, name: String) = start(
        ProductListActivity::class.java,
        Intent(app, ProductListActivity::class.java).putExtra("category_id", id).putExtra("category_name", name)
    )

    @Test
    fun listsTheCategorysProductsAndATapOpensTheProduct() {
        val activity = open("1", "Fruits")
        assertEquals("Fruits", activity.title)
        val list = activity.findViewById<RecyclerView>(R.id.productListRecycler)
        waitUntil { list.adapter!!.itemCount == 3 }
        val banana = row(list, 0)
        assertEquals("Banana", banana.findViewById<TextView>(R.id.productDetails).text)
        assertEquals("Rs 60.0/kg", banana.findViewById<TextView>(R.id.productPrice).text)
        assertEquals(View.GONE, banana.findViewById<View>(R.id.productOutOfStock).visibility)
        assertEquals(View.VISIBLE, row(list, 2).findViewById<View>(R.id.productOutOfStock).visibility)

        // Tapping the second row opens details for product 102.
        row(list, 1).performClick()
        assertEquals("102", assertStarted(activity, ProductDetailActivity::class.java).getStringExtra("product_id"))
    }

    @Test
    fun aCategoryWithoutProductsShowsTheEmptyView() {
        // Adds a category "9" and expects none of the server's products to be in it.
        server.categories["9"] = Category("9", "Bakery", "cat_fruits")
        val activity = open("9", "Bakery")
        val empty = activity.findViewById<View>(R.id.noProductsView)
        waitUntil { empty.visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.productListRecycler).visibility)
    }

    @Test
    fun offlineShowsTheNetworkDialog() {
        offline()
        open("1", "Fruits")
        assertEquals(string(R.string.network_connection_message), dialogMessage())
    }

    @Test
    fun menuCartOpensTheCartAndHomeCloses() {
        val activity = open("1", "Fruits")
        shadowOf(activity).clickMenuItem(R.id.menu_cart)
        val intent = assertStarted(activity, HomeActivity::class.java)
        // The cart opens as HomeActivity with the "fragment" extra set to the cart string, and the
        // list closes itself.
        assertEquals(string(R.string.cart), intent.getStringExtra("fragment"))
        assertTrue(activity.isFinishing)

        // Both the home menu item and the action-bar up button must finish the list. A fresh
        // screen is opened for each one, because the previous screen is already finishing.
        for (item in listOf(R.id.menu_home, android.R.id.home)) {
            val other = open("1", "Fruits")
            shadowOf(other).clickMenuItem(item)
            assertTrue(other.isFinishing)
        }
    }
}
