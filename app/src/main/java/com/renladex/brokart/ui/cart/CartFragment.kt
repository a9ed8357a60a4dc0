/*
 * Shows the user's cart in a list with pull-to-refresh, and hands every network action to a
 * CartPresenter. The presenter reports back through the ICart callbacks here, which update the
 * spinner, the list and the subtotal. Taps on a cart row arrive through CartItemClickListener, and
 * the order and login buttons arrive through onClick. cartItemList is shared with the adapter, so
 * the code only changes its contents in place and then notifies the adapter. Each request turns
 * the spinner on first, and the callback that answers it turns the spinner off.
 */
package com.renladex.brokart.ui.cart

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.renladex.brokart.R
import com.renladex.brokart.ui.login.LoginActivity
import com.renladex.brokart.ui.placeOrder.OrderConfirmation
import com.renladex.brokart.ui.productDetails.ProductDetailActivity
import com.renladex.brokart.utils.showDialog
import com.renladex.brokart.utils.toast
import com.renladex.brokart.webservice.NoConnectivityException

class CartFragment : Fragment(), ICart, CartItemClickListener,
    SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Created in init. Until then, every call made through it is skipped by the safe call, so a
     * refresh before init loads nothing.
     */
    private var presenter: CartPresenter? = null

    /**
     * The same instance is given to CartAdapter in init. Later code only clears, refills or
     * filters it, and then calls notifyDataSetChanged.
     */
    private var cartItemList: ArrayList<Products> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_cart, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init must run before onRefresh so that the presenter exists. Setting isRefreshing from
        // code does not fire the refresh listener, so the load is started explicitly.
        init()
        requireView().findViewById<SwipeRefreshLayout>(R.id.cart_refresh_layout).isRefreshing =
            true
        onRefresh()
    }

    override fun onPause() {
        super.onPause()
        try {
            // Any exception from cancelling is printed so that it does not crash the pause.
            presenter?.cancelJob()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        // A request cancelled at pause is made good by loading the cart again.
        if (presenter?.jobs?.removeAll { it.isCancelled } == true) onRefresh()
    }

    fun init() {
        // Every view is looked up through requireView, so init is only safe once the view exists,
        // as it does in onViewCreated.
        requireView().findViewById<RecyclerView>(R.id.cartRecycler).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.cartRecycler).adapter =
            CartAdapter(context, cartItemList, this)
        presenter = CartPresenter(activity, this)
        requireView().findViewById<SwipeRefreshLayout>(R.id.cart_refresh_layout)
            .setOnRefreshListener(this)
        requireView().findViewById<Button>(R.id.placeOrderButton).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.loginButton).setOnClickListener(this)
    }

    override fun onFailed(message: String?) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.cart_refresh_layout).isRefreshing =
            false
        requireView().findViewById<View>(R.id.user_not_logged_in_layout).visibility = View.GONE
        // The empty cart is recognised by its message text, ignoring case. The list and subtotal
        // are cleared so that stale rows and totals disappear.
        if (message.equals("Your cart is empty", true)) {
            requireView().findViewById<TextView>(R.id.emptyCart).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.placeOrderButton).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.cartSubTotal).text = ""
            cartItemList.clear()
            requireView().findViewById<RecyclerView>(R.id.cartRecycler).adapter?.notifyDataSetChanged()
        } else if (message == NoConnectivityException.errorMessage) {
            activity?.showDialog(
                getString(R.string.network_connection_message),
                getString(R.string.network_connection_title),
                true,
                false
            )
        } else {
            activity?.toast(message)
        }
    }

    override fun onCartListSuccess(data: Data?) {
        requireView().findViewById<TextView>(R.id.emptyCart).visibility = View.GONE
        requireView().findViewById<View>(R.id.user_not_logged_in_layout).visibility = View.GONE
        requireView().findViewById<Button>(R.id.placeOrderButton).visibility = View.VISIBLE
        requireView().findViewById<SwipeRefreshLayout>(R.id.cart_refresh_layout).isRefreshing =
            false
        cartItemList.clear()
        // The list is cleared and refilled in place so the adapter keeps the same backing list.
        cartItemList.addAll(data?.products as ArrayList<Products>)
        requireView().findViewById<RecyclerView>(R.id.cartRecycler).adapter?.notifyDataSetChanged()
        // For example, 3 products with a grand total of 450 give "<sub_total> (3 <items>): 450/-".
        requireView().findViewById<TextView>(R.id.cartSubTotal).text =
            getString(R.string.sub_total) + " (${data.products.size} " + getString(R.string.items) + "): ${data.grand_total_amount}/-"
    }

    override fun userNotLoggedIn() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.cart_refresh_layout).isRefreshing =
            false
        // Only the login prompt is shown; the list and subtotal keep whatever they last held.
        requireView().findViewById<View>(R.id.user_not_logged_in_layout).visibility = View.VISIBLE
    }

    override fun productRemoved(data: CartData?, cartId: String) {
        activity?.toast(getString(R.string.removed_from_cart))
        requireView().findViewById<SwipeRefreshLayout>(R.id.cart_refresh_layout).isRefreshing =
            false
        // Found by cart id, since a refresh or update may have replaced the list meanwhile.
        cartItemList.removeAll { it.cart_id == cartId }
        requireView().findViewById<RecyclerView>(R.id.cartRecycler).adapter?.notifyDataSetChanged()
        // The count is the adapter's itemCount after the removal, while the total comes from the
        // server response. For example, 4 rows with one removed show 3.
        requireView().findViewById<TextView>(R.id.cartSubTotal).text =
            getString(R.string.sub_total) + " (${requireView().findViewById<RecyclerView>(R.id.cartRecycler).adapter?.itemCount} " + getString(
                R.string.items) +
            "): ${data?.grand_total_amount}/-"
    }

    override fun productOutOfStock() {
        activity?.showDialog(
            getString(R.string.out_of_stock_message),
            getString(R.string.out_of_stock_title),
            true,
            false
        )
    }

    override fun placeOrderSuccess() {
        // Opens the confirmation screen; nothing in the cart view is cleared here.
        startActivity(Intent(activity, OrderConfirmation::class.java))
    }

    //==========================================CartItemClickListener=====================================================//
    override fun onItemClicked(data: Products) {
        // The extra keys are string resources, so the detail screen must read them with the same
        // resources.
        startActivity(
            Intent(activity, ProductDetailActivity::class.java)
                .putExtra(getString(R.string.product_name), data.product_name)
                .putExtra(getString(R.string.product_id), data.product_id)
        )
    }

    override fun removeItemFromCart(data: Products) {
        // Nothing is removed unless the user confirms. The positive button turns the spinner on
        // before the request, and productRemoved or onFailed turns it off later.
        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.remove))
            .setMessage(getString(R.string.cart_remove_confirmation))
            .setIcon(R.mipmap.ic_launcher)
            .setPositiveButton(
                getString(R.string.ok)
            ) { dialogInter, _ ->
                requireView().findViewById<SwipeRefreshLayout>(R.id.cart_refresh_layout).isRefreshing =
                    true
                presenter?.removeFromCart(data.cart_id)
                dialogInter.dismiss()
            }
            .setNegativeButton(getString(R.string.cancel)) { dialogInter, _ ->
                dialogInter.dismiss()
            }
            .create().show()
    }

    override fun updateCart(quantity: Double, cartId: String, productId: String) {
        // The spinner is shown at once, and the presenter's reply is expected to turn it off.
        requireView().findViewById<SwipeRefreshLayout>(R.id.cart_refresh_layout).isRefreshing =
            true
        presenter?.updateCart(quantity, cartId, productId)
    }
    //========================================end CartItemClickListener===================================================//

    override fun onRefresh() {
        // Serves both a user's swipe and the explicit calls from onViewCreated and onResume.
        presenter?.getCart()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // Passes the list as it is currently shown, which may lag behind the server if a
            // request is still pending.
            R.id.placeOrderButton -> presenter?.placeOrderButtonClick(cartItemList)
            R.id.loginButton -> startActivity(Intent(activity, LoginActivity::class.java))
        }
    }
}
