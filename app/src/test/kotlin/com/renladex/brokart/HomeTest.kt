/*
 * Tests HomeActivity's home fragment and its bottom navigation. The category list and banners come
 * from the in-process server. A category tap starts ProductListActivity with the category's id and
 * name as extras. Tab selection swaps the fragment in R.id.homeContainer, and back on a non-home
 * tab returns to Home before a second back finishes the activity. shown() idles the main looper
 * before each read, and the tab helper only sets the selected item.
 */
package com.renladex.brokart

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.denzcoskun.imageslider.ImageSlider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.renladex.brokart.ui.cart.CartFragment
import com.renladex.brokart.ui.home.HomeActivity
import com.renladex.brokart.ui.home.HomeFragment
import com.renladex.brokart.ui.more.MoreFragment
import com.renladex.brokart.ui.productList.ProductListActivity
import com.renladex.brokart.ui.search.SearchFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Jobs 3 and 4: the home screen's categories and banners, and the bottom navigation. */
class HomeTest : AppTest() {

    /**
     * Fragment transactions from a tab change are committed on the main looper, so reading the
     * container without idling would return the previous fragment.
     */
    private fun HomeActivity.shown(): Fragment? {
        shadowOf(Looper.getMainLooper()).idle()
        return supportFragmentManager.findFragmentById(R.id.homeContainer)
    }

    private fun HomeActivity.tab(id: Int) {
        findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = id
    }

    @Test
    fun homeShowsTheServersCategoriesAndBannersAndATapOpensTheCategory() {
        // Renaming category "2" on the server before start shows that the label comes from the
        // reply rather than from the app's resources.
        server.categories["2"]!!.name = "Greens"
        val activity = start(HomeActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.categoryRecycler)
        waitUntil { list.adapter!!.itemCount == 4 }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.category_title).visibility)
        assertEquals("Greens", row(list, 1).findViewById<TextView>(R.id.categoryName).text)

        // The slider's first child is read as the banner image; a drawable on it shows the banner
        // image was loaded.
        val banner = activity.findViewById<ImageSlider>(R.id.imageSlider).getChildAt(0) as ImageView
        waitUntil { banner.drawable != null }

        row(list, 1).performClick()
        val intent = assertStarted(activity, ProductListActivity::class.java)
        // The extras use the literal keys "category_id" and "category_name", holding the server's
        // id and its changed name.
        assertEquals("2", intent.getStringExtra("category_id"))
        assertEquals("Greens", intent.getStringExtra("category_name"))
    }

    @Test
    fun noCategoriesToastsTheServersMessage() {
        // With no categories on the server, the reply carries a message, and the screen toasts it.
        server.categories.clear()
        start(HomeActivity::class.java)
        waitUntil { toast() != null }
        assertEquals("Categories not found", toast())
    }

    @Test
    fun leavingWhileCategoriesLoadLoadsThemOnReturn() {
        // The stub answers nothing while the test holds it, so the request is cut off by the pause.
        val controller = synchronized(server) { Robolectric.buildActivity(HomeActivity::class.java).setup().pause() }
        // The request held back during setup is cut off by the pause, so the four categories
        // appear only if resume asks for them again.
        val list = controller.resume().get().findViewById<RecyclerView>(R.id.categoryRecycler)
        waitUntil { list.adapter!!.itemCount == 4 }
    }

    @Test
    fun offlineShowsTheNetworkDialog() {
        offline()
        start(HomeActivity::class.java)
        assertEquals(string(R.string.network_connection_message), dialogMessage())
    }

    @Test
    fun eachTabPutsItsFragmentInTheContainer() {
        val activity = start(HomeActivity::class.java)
        assertTrue(activity.shown() is HomeFragment)
        activity.tab(R.id.navigation_search)
        assertTrue(activity.shown() is SearchFragment)
        activity.tab(R.id.navigation_cart)
        assertTrue(activity.shown() is CartFragment)
        activity.tab(R.id.navigation_more)
        assertTrue(activity.shown() is MoreFragment)
        activity.tab(R.id.navigation_home)
        assertTrue(activity.shown() is HomeFragment)
    }

    @Test
    fun backFromAnotherTabReturnsHomeAndBackOnHomeCloses() {
        // On the More tab, the first back returns to Home and selects its navigation item without
        // finishing. The second back, now on Home, finishes the activity.
        val activity = start(HomeActivity::class.java)
        activity.tab(R.id.navigation_more)
        activity.shown()
        activity.onBackPressed()
        assertTrue(activity.shown() is HomeFragment)
        assertEquals(R.id.navigation_home, activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theCartExtraOpensTheCart() {
        // Only the extra's value comes from a resource here; opening with it also moves the
        // navigation selection to the cart item.
        val intent = Intent(app, HomeActivity::class.java).putExtra("fragment", string(R.string.cart))
        val activity = start(HomeActivity::class.java, intent)
        assertTrue(activity.shown() is CartFragment)
        assertEquals(R.id.navigation_cart, activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId)
    }
}
