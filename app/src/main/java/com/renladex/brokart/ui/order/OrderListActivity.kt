/*
 * Shows a list of orders in a RecyclerView and routes the user onward from it. onCreate builds the
 * adapter around one shared mutable list, creates the presenter, shows the progress bar and asks
 * the presenter for orders. Results return through the IGetOrderList callbacks: success refills
 * that list in place and refreshes the adapter, while failure hides the progress bar and shows a
 * network dialog, an empty-state view or a toast. Menu items and back navigation lead to
 * HomeActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.renladex.brokart.ui.order

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar

import androidx.recyclerview.widget.LinearLayoutManager

import com.renladex.brokart.R
import com.renladex.brokart.ui.base.BaseActivity
import com.renladex.brokart.ui.home.HomeActivity
import com.renladex.brokart.ui.orderDetails.OrderDetailsActivity
import com.renladex.brokart.utils.hide
import com.renladex.brokart.utils.show
import com.renladex.brokart.utils.showDialog
import com.renladex.brokart.utils.toast
import com.renladex.brokart.webservice.NoConnectivityException

import kotlinx.android.synthetic.main.activity_order_list.*

class OrderListActivity : BaseActivity(), IGetOrderList {
    private var presenter: GetOrderListPresenter? = null
    // The adapter holds this same instance, so it must be changed in place and never reassigned,
    // or the rows stop following it.
    private var orderList = ArrayList<Data>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_list)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.order)

        // Must run before getOrderList: presenter stays null until init creates it, and the safe
        // call below would then silently skip the request.
        init()
        findViewById<ProgressBar>(R.id.getOrderProgressBar).show()

        presenter?.getOrderList()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()

            R.id.menu_cart -> {
                val homeIntent = Intent(this, HomeActivity::class.java)
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // The fragment extra names the cart string, while the home item below passes the
                // home string with the same key.
                homeIntent.putExtra(getString(R.string.fragment), getString(R.string.cart))
                startActivity(homeIntent)
                finish()
            }
            R.id.menu_home -> {
                val homeIntent = Intent(this, HomeActivity::class.java)
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                homeIntent.putExtra(getString(R.string.fragment), getString(R.string.home))
                startActivity(homeIntent)
                finish()
            }
        }
        // Returns true for every item, even unknown ids, so the superclass handler is never
        // reached.
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Only a source extra equal to the notification string also starts HomeActivity; a missing
        // or different source just finishes.
        val source = intent.getStringExtra(getString(R.string.source))
        if (source != null && source == getString(R.string.notification)) {
            val intent = Intent(this, HomeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.options_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    private fun init() {
        orderRecycler.layoutManager = LinearLayoutManager(this)
        orderRecycler.adapter = OrderListAdapter(this, orderList)

        presenter = GetOrderListPresenter(this)
    }

    override fun onOrderSelected(data: Data) {
        val intent = Intent(this, OrderDetailsActivity::class.java)
        intent.putExtra(getString(R.string.order_data), data)
        startActivity(intent)
    }

    override fun getOrderListFailed(message: String?) {
        findViewById<ProgressBar>(R.id.getOrderProgressBar).hide()
        when {
            message == NoConnectivityException.errorMessage -> {
                showDialog(
                    getString(R.string.network_connection_message),
                    getString(R.string.network_connection_title),
                    true, false
                )
            }
            // Kotlin's nullable equals returns false for a null message, so null falls through to
            // the toast branch.
            message.equals(other = "Orders not found", ignoreCase = true) -> {
                noOrdersFound()
            }
            else -> {
                this.toast(message)
            }
        }
    }

    // Hides only the list; the progress bar is already hidden by getOrderListFailed before this
    // runs.
    override fun noOrdersFound() {
        noOrdersView.visibility = View.VISIBLE
        orderRecycler.visibility = View.GONE
    }

    override fun getOrderListSuccess(data: List<Data>?) {
        // Resets the empty-state toggles so a success after an earlier empty result shows the list
        // again.
        noOrdersView.visibility = View.GONE
        orderRecycler.visibility = View.VISIBLE

        findViewById<ProgressBar>(R.id.getOrderProgressBar).hide()

        orderList.clear()
        // Expects a non-null ArrayList from the presenter; the cast throws on null or any other
        // List type.
        orderList.addAll(data as ArrayList<Data>)
        // A full refresh is needed because the contents were replaced in place inside the
        // adapter's own list reference.
        orderRecycler.adapter?.notifyDataSetChanged()
    }
}
