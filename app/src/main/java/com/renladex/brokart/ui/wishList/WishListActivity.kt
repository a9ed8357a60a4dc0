/*
 * Shows the user's wish list as a three-column grid and drives the WishListPresenter. The
 * presenter is built once in onCreate and asked for the list on every resume. Its callbacks then
 * fill wishListItems, which the adapter holds as the same instance, and refresh the grid. Removal
 * goes from an adapter click to removeItem, then to the presenter, then back to
 * removedSuccessfully. The progress view is shown before each request and hidden in the callbacks.
 * The options menu leaves for HomeActivity on either its home or its cart tab.
 */
package com.renladex.brokart.ui.wishList

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.renladex.brokart.R
import com.renladex.brokart.ui.base.BaseActivity
import com.renladex.brokart.ui.home.HomeActivity
import com.renladex.brokart.ui.productDetails.ProductDetailActivity
import com.renladex.brokart.utils.hide
import com.renladex.brokart.utils.show
import com.renladex.brokart.utils.showDialog
import com.renladex.brokart.utils.toast
import com.renladex.brokart.webservice.NoConnectivityException
import kotlinx.android.synthetic.main.activity_wish_list.*

class WishListActivity : BaseActivity(), IWishList {

    private var presenter: WishListPresenter? = null
    // This is the list the adapter holds, so it must be changed in place and never reassigned. A
    // new list would leave the adapter showing the old one.
    private var wishListItems = ArrayList<WishListData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wish_list)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        title = getString(R.string.wishlist)
        init()
    }

    // The list is fetched again each time the screen comes to the front, for example after coming
    // back from product details.
    override fun onResume() {
        super.onResume()
        wishListProgress.show()
        presenter?.getWishList()
    }

    private fun init() {
        // init runs from onCreate, which comes before onResume, so the presenter exists by the
        // time getWishList is called.
        presenter = WishListPresenter(this)
        wishListRecycler.layoutManager = GridLayoutManager(this, 3)
        wishListRecycler.adapter = WishListAdapter(this, wishListItems)
    }

    // Every item returns true, including ones that fall into the empty else branch.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            android.R.id.home -> {
                finish()
            }

            R.id.menu_home -> {
                val intent = Intent(this, HomeActivity::class.java)
                // CLEAR_TOP removes the activities above an existing HomeActivity, and the
                // fragment extra tells it which tab to show.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra(getString(R.string.fragment), getString(R.string.home))
                startActivity(intent)
                finish()
            }

            R.id.menu_cart -> {
                val intent = Intent(this, HomeActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra(getString(R.string.fragment), getString(R.string.cart))
                startActivity(intent)
                finish()
            }

            else -> {
                // do nothing
            }

        }
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.options_menu, menu)
        // The options menu is inflated before the superclass result is returned.
        return super.onCreateOptionsMenu(menu)
    }

    override fun getWishListSuccess(data: List<WishListData>?) {
        wishListProgress.hide()
        wishListRecycler.visibility = View.VISIBLE
        noItemsView.visibility = View.GONE
        wishListItems.clear()
        // The contents are cleared and refilled rather than swapped, so the adapter sees the new
        // items, and notifyDataSetChanged rebinds every cell.
        wishListItems.addAll(data as ArrayList<WishListData>)
        wishListRecycler.adapter?.notifyDataSetChanged()
    }

    override fun wishListFailure(message: String?) {
        wishListProgress.hide()
        // A connectivity error shows a dialog, and the server's
        // empty-list message (any case) shows the empty view. Anything else is toasted.
        if (message == NoConnectivityException.errorMessage) {
            showDialog(
                getString(R.string.network_connection_message),
                getString(R.string.network_connection_title),
                true,
                false
            )
        } else if (message.equals("Products not found in wish list", true))
            onEmptyWishList()
        else
            toast(message)
    }

    // The product name and id are passed under keys taken from string resources.
    override fun itemSelected(data: WishListData) {
        val intent = Intent(this, ProductDetailActivity::class.java)
        intent.putExtra(getString(R.string.product_name), data.product_name)
        intent.putExtra(getString(R.string.product_id), data.product_id)
        startActivity(intent)
    }

    // This only toggles visibility, and the progress view has already been hidden by the failure
    // path that calls it.
    override fun onEmptyWishList() {
        wishListRecycler.visibility = View.GONE
        noItemsView.visibility = View.VISIBLE
    }

    override fun removeItem(data: WishListData) {
        // The progress view stays visible until a presenter callback hides it.
        wishListProgress.show()
        presenter?.removeFromWishList(data)
    }

    override fun removedSuccessfully(data: WishListData, message: String?) {
        wishListProgress.hide()
        // The first element equal to data is removed, and the whole grid is redrawn.
        wishListItems.remove(data)
        wishListRecycler.adapter?.notifyDataSetChanged()
        toast(message)
    }
}
