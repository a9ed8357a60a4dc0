/*
 * Checks the search tab of HomeActivity. openSearch selects the tab in the bottom navigation and
 * idles the main looper so the tab is shown. type then sets the SearchView query without
 * submitting it. Results are read from the recycler after waiting for the server's matches. The
 * placeholder, the no-match view and the list are checked for each state, including a cleared
 * query.
 */
package com.renladex.brokart

import android.os.Looper.getMainLooper
import android.view.View
import android.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.renladex.brokart.ui.home.HomeActivity
import com.renladex.brokart.ui.productDetails.ProductDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Job 9: the search tab asks the server for each keyword. */
class SearchTest : AppTest() {

    private lateinit var activity: HomeActivity
    /**
     * A getter, so each use looks the recycler up in the activity that openSearch last set.
     */
    private val list get() = activity.findViewById<RecyclerView>(R.id.searchRecycler)

    private fun openSearch() {
        activity = start(HomeActivity::class.java)
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_search
        shadowOf(getMainLooper()).idle()
    }

    /**
     * Passing false sets the text without submitting, so results must come from the text change
     * alone.
     */
    private fun type(text: String) = activity.findViewById<SearchView>(R.id.searchView).setQuery(text, false)

    private fun visibility(id: Int) = activity.findViewById<View>(id).visibility

    private fun names() = (0 until list.adapter!!.itemCount).map {
        row(list, it).findViewById<TextView>(R.id.searchProductName).text.toString()
    }

    @Test
    fun eachKeywordListsTheServersMatchesAndATapOpensTheProduct() {
        openSearch()
        type("an")
        waitUntil { list.adapter!!.itemCount > 0 }
        // "an" matches Banana and then Mango, and Mango's row shows out of stock.
        assertEquals(listOf("Banana", "Mango"), names())
        assertEquals("in Fruits", row(list, 0).findViewById<TextView>(R.id.searchCategoryName).text)
        assertEquals(View.VISIBLE, row(list, 1).findViewById<View>(R.id.productOutOfStock).visibility)
        assertEquals(View.GONE, visibility(R.id.searchPlaceHolder))

        type("tom")
        // The test waits on the names rather than the count, because the earlier results already
        // make the count non-zero.
        waitUntil { names() == listOf("Tomato") }
        row(list, 0).performClick()
        assertEquals("104", assertStarted(activity, ProductDetailActivity::class.java).getStringExtra("product_id"))
    }

    @Test
    fun noMatchShowsItsViewAndClearingResets() {
        openSearch()
        type("an")
        waitUntil { list.adapter!!.itemCount > 0 }
        type("zzz")
        waitUntil { visibility(R.id.noMatchFound) == View.VISIBLE }
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(View.GONE, visibility(R.id.searchPlaceHolder))

        type("an")
        waitUntil { list.adapter!!.itemCount > 0 }
        // An empty query must clear the list and bring back the placeholder at once, with no wait.
        type("")
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, visibility(R.id.searchPlaceHolder))
        assertEquals(View.GONE, visibility(R.id.noMatchFound))
    }

    @Test
    fun offlineShowsTheNetworkDialog() {
        openSearch()
        offline()
        type("an")
        assertEquals(string(R.string.network_connection_message), dialogMessage())
    }
}
