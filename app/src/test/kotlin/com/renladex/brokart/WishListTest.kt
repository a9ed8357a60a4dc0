/*
 * Checks the wish list screen against entries put straight into the server's list under key "1".
 * wishList logs in, stores one entry per id and starts the screen. The tests wait on the adapter
 * count or the empty view before they read rows. A tap is checked by the product_id on the started
 * intent, and a delete by the server's remaining entries.
 */
package com.renladex.brokart

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renladex.brokart.stub.WishListEntry
import com.renladex.brokart.ui.productDetails.ProductDetailActivity
import com.renladex.brokart.ui.wishList.WishListActivity
import org.junit.Assert.assertEquals
import org.junit.Test

/** Job 14: the wish list from More. */
class WishListTest : AppTest() {

    private fun wishList(vararg productIds: String): WishListActivity {
        logIn()
        // Entries are numbered from 1 in the order given, so wishList("102", "107") stores (1,
        // "102") and (2, "107").
        server.wishLists["1"] = productIds.mapIndexed { i, id -> WishListEntry(i + 1, id) }.toMutableList()
        return start(WishListActivity::class.java)
    }

    private fun WishListActivity.items() = findViewById<RecyclerView>(R.id.wishListRecycler)
    private fun WishListActivity.name(position: Int) =
        row(items(), position).findViewById<TextView>(R.id.wishlistItemName).text.toString()

    @Test
    fun moreOpensTheListAndTappingOpensDetails() {
        logIn()
        server.wishLists["1"] = mutableListOf(WishListEntry(1, "102"), WishListEntry(2, "107"))
        val list = fromMore(R.id.settingsWishList, WishListActivity::class.java)

        waitUntil { list.items().adapter!!.itemCount == 2 }
        assertEquals(listOf("Apple", "Milk"), listOf(list.name(0), list.name(1)))
        row(list.items(), 1).performClick()
        val details = assertStarted(list, ProductDetailActivity::class.java)
        assertEquals("107", details.getStringExtra(string(R.string.product_id)))
    }

    @Test
    fun removeTakesTheItemOffTheServerAndTheList() {
        val list = wishList("102", "107")
        waitUntil { list.items().adapter!!.itemCount == 2 }
        // Deleting row 0 must remove 102 from both the server and the list, which leaves Milk
        // (107) first.
        row(list.items(), 0).findViewById<View>(R.id.wishlistItemDelete).performClick()
        waitUntil { list.items().adapter!!.itemCount == 1 }
        assertEquals(listOf("107"), server.wishLists["1"]!!.map { it.productId })
        assertEquals("Milk", list.name(0))
    }

    @Test
    fun emptyListShowsTheEmptyView() {
        val list = wishList()
        waitUntil { list.findViewById<View>(R.id.noItemsView).visibility == View.VISIBLE }
        assertEquals(View.GONE, list.items().visibility)
    }

    @Test
    fun offlineShowsTheNetworkDialog() {
        // Offline is set before wishList logs in, and the dialog is checked right after the screen
        // starts.
        offline()
        wishList("102")
        assertEquals(string(R.string.network_connection_message), dialogMessage())
    }
}
