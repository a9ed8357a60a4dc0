/*
 * Shows a category's products in a three-column grid with pull-to-refresh and gets them through
 * ProductPresenter, which reports back through the IProduct callbacks. onCreate calls init()
 * before the first refresh, because onRefresh calls the presenter with ?. and would silently do
 * nothing if it were still null. The adapter holds the same productList instance, so a successful
 * load replaces that list's contents in place and then notifies the adapter. A failure leads to
 * one of three results: a connectivity dialog, the empty-state view, or a toast.
 */
package com.renladex.brokart.ui.productList

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.renladex.brokart.R
import com.renladex.brokart.ui.base.BaseActivity
import com.renladex.brokart.ui.home.HomeActivity
import com.renladex.brokart.ui.productDetails.ProductDetailActivity
import com.renladex.brokart.utils.showDialog
import com.renladex.brokart.utils.toast
import com.renladex.brokart.webservice.NoConnectivityException

import kotlinx.android.synthetic.main.activity_product_list.*

class ProductListActivity : BaseActivity(), ProductItemClickListener, IProduct,
    SwipeRefreshLayout.OnRefreshListener {

    // The adapter holds this exact instance, so it is only cleared and refilled, never reassigned.
    private var productList = ArrayList<Product>()

    private var presenter : ProductPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_list)
        // The title comes from the extra keyed by the category_name string resource, and is null
        // when that extra is absent.
        title = intent.getStringExtra(getString(R.string.category_name))

        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        init()

        // Calling onRefresh directly does not show the refresh indicator, so the spinner is turned
        // on by hand for the first load.
        product_refresh_layout.isRefreshing = true
        onRefresh()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home and menu_home items only finish this screen. Every item, including an unmatched
        // one, returns true.
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }

            R.id.menu_cart -> {
                val intent = Intent(this, HomeActivity::class.java)
                // CLEAR_TOP closes any activities above an existing HomeActivity in the task. The
                // fragment extra set to cart then selects the cart view.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra(getString(R.string.fragment), getString(R.string.cart))
                startActivity(intent)
                finish()
            }

            R.id.menu_home -> {
                finish()
            }

        }
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.options_menu, menu)
        return super.onCreateOptionsMenu(menu)

    }

    private fun init() {
        productListRecycler.layoutManager = GridLayoutManager(this, 3)
        productListRecycler.adapter = ProductListAdapter(this, productList)
        presenter = ProductPresenter(this)
        product_refresh_layout.setOnRefreshListener(this)
    }

    override fun onItemClicked(product: Product) {
        val intent = Intent(this, ProductDetailActivity::class.java)
        intent.putExtra(getString(R.string.product_name), product.product_name)
        intent.putExtra(getString(R.string.product_id), product.product_id)
        startActivity(intent)
    }

    override fun onProductListSuccess(products: List<Product>?) {
        productListRecycler.visibility = View.VISIBLE
        noProductsView.visibility = View.GONE

        product_refresh_layout.isRefreshing = false
        // Clearing and then adding all replaces the shared list's contents in place before the
        // adapter is notified.
        productList.clear()
        productList.addAll(products as ArrayList<Product>)

        productListRecycler.adapter?.notifyDataSetChanged()
    }

    override fun onProductListFailed(message: String?) {
        product_refresh_layout.isRefreshing = false
        // The presenter passes a connectivity exception's message through unchanged, so an exact
        // match here means the network is down.
        if (message != null && message == NoConnectivityException.errorMessage) {
            showDialog(
                getString(R.string.network_connection_message),
                getString(R.string.network_connection_title),
                true, false
            )
        } else {
            // The server message is compared case-insensitively, so "products NOT found" also
            // shows the empty state. A null message falls through to the toast.
            if (message.equals("Products not found", true)) {
                noProductsAvailable()
            } else {
                toast(message)
            }
        }
    }

    override fun noProductsAvailable() {
        productListRecycler.visibility = View.GONE
        noProductsView.visibility = View.VISIBLE
    }

    override fun onRefresh() {
        // The category id is read again from the launching intent on every pull-to-refresh.
        presenter?.getProductList(intent.getStringExtra(getString(R.string.category_id)))
    }
}
