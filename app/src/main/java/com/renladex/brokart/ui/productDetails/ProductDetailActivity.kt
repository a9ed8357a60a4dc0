/*
 * Shows one product, fetched by the id in the launching intent, and lets the user pick a quantity,
 * add it to the cart and toggle its wishlist state. onCreate runs init to wire listeners and
 * create the presenter, hides the content behind a progress bar and asks the presenter for
 * details. The presenter answers through the IProductDetails callbacks, and each result callback
 * hides the progress bar again. The chosen quantity lives only in the quantity view's text as
 * "<number> <unit>", and the step methods parse it back by stripping productUnit, so the details
 * response must arrive before stepping. A main-looper Handler repeats steps while plus or minus is
 * held, and the step methods clear it when a limit dialog appears.
 */
package com.renladex.brokart.ui.productDetails

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.ScrollView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.renladex.brokart.R
import com.renladex.brokart.ui.base.BaseActivity
import com.renladex.brokart.ui.home.HomeActivity
import com.renladex.brokart.ui.login.LoginActivity
import com.renladex.brokart.utils.hide
import com.renladex.brokart.utils.show
import com.renladex.brokart.utils.showDialog
import com.renladex.brokart.utils.toast
import com.renladex.brokart.webservice.NoConnectivityException
import kotlinx.android.synthetic.main.activity_product_detail.*

class ProductDetailActivity : BaseActivity(), View.OnClickListener, IProductDetails, View.OnLongClickListener {

    lateinit var presenter: ProductDetailPresenter
    // Set from the details response and used with !! when adding to cart and stepping, so those
    // paths rely on the response having been handled.
    var productUnit: String? = ""
    // Quantity bounds and step from the server; a null incrementValue makes both step methods do
    // nothing.
    var minimumQuantity: Double? = null
    var incrementValue: Double? = null
    // A null or 0.0 maximum means incrementQuantity applies no upper limit.
    var maximumQuantity: Double? = null
    // Drives the wishlist button: 0 means add, while any other value, null included, means remove.
    var isWishListed : Int? = 0


    // Shared by both long-press runnables; removeCallbacksAndMessages(null) in the step methods
    // drops every pending repeat at once.
    val handler = Handler(Looper.getMainLooper())


    // The same list instance is handed to RelatedProductsAdapter in init and refilled in place, so
    // the adapter never needs a new reference.
    var relatedProductList = ArrayList<RelatedProducts>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_detail)

        // Title, like the product id below, comes from intent extras keyed by string resources.
        title = intent.getStringExtra(getString(R.string.product_name))
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        init()
        detailsProgressBar.show()
        // Content stays hidden until onProductDetailsResponse or requestFailed is called.
        product_detail_root.visibility = View.INVISIBLE
        presenter.getProductDetails(intent.getStringExtra(getString(R.string.product_id)))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            // The up arrow goes through onBackPressed, so it also gets the notification routing
            // there.
            android.R.id.home -> {
                onBackPressed()

            }

            // CLEAR_TOP brings back an existing HomeActivity if one is in the stack, and the
            // fragment extra tells it to show the cart.
            R.id.menu_cart -> {
                val intent = Intent(this, HomeActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra(getString(R.string.fragment), getString(R.string.cart))
                startActivity(intent)
                finish()
            }

            // Same as the cart item, but asks HomeActivity for its home fragment.
            R.id.menu_home -> {
                val intent = Intent(this, HomeActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra(getString(R.string.fragment), getString(R.string.home))
                startActivity(intent)
                finish()
            }
        }
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // When the screen was opened with the notification source extra, HomeActivity is started
        // so leaving does not exit the app.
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

    // Must run before presenter is touched, since presenter is lateinit and onCreate calls it
    // right after.
    fun init() {

        minusButton.setOnClickListener(this)
        plusButton.setOnClickListener(this)
        // Plus and minus get both a tap (one step) and a long press (repeating steps).
        plusButton.setOnLongClickListener(this)
        minusButton.setOnLongClickListener(this)
        addToCartButton.setOnClickListener(this)
        addToWishlist.setOnClickListener(this)

        presenter = ProductDetailPresenter(this)
        relatedPrductRecycler.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        relatedPrductRecycler.adapter = RelatedProductsAdapter(this, relatedProductList)
    }

    override fun onClick(view: View?) {

        when (view?.id) {
            R.id.minusButton -> decrementQuantity()

            R.id.plusButton -> incrementQuantity()

            R.id.addToCartButton -> {

                detailsProgressBar.show()

                // The whole label, unit included, goes to the presenter, which checks it against
                // minimumQuantity and replies through invalidQuantity, onQtyLessThanMinQty,
                // userNotLoggedIn or addToCartSuccess.
                val quantity = quantity.text.toString()
                presenter.validateQuantity(
                    quantity,
                    productUnit!!,
                    intent.getStringExtra(getString(R.string.product_id)),
                    minimumQuantity
                )
            }

            R.id.addToWishlist -> {
                detailsProgressBar.show()
                // Removes when already wishlisted; the success callbacks flip isWishListed so the
                // next tap does the opposite.
                if (isWishListed == null || isWishListed != 0){
                    presenter.removeFromWishList(intent.getStringExtra(getString(R.string.product_id))!!)
                }
                else{
                    presenter.addToWishList(intent.getStringExtra(getString(R.string.product_id))!!)
                }
            }
        }
    }

    override fun onProductDetailsResponse(data: Data?) {

        detailsProgressBar.hide()
        product_detail_root.visibility = View.VISIBLE

        // Glide loads the image reference from the response into the header image.
        Glide.with(this).load(data?.product_image).into(product_image)
        productDetails.text = data?.product_name
        productDescription.text = data?.product_description
        // With amount 40 and unit "1 kg" this reads "Rs 40/1 kg", and the next step strips the
        // digits to leave productUnit "kg".
        priceperunit.text = "Rs ${data?.product_amount}/${data?.product_unit}"
        // Unit label without its numeric part
        productUnit = data?.product_unit.toString().replace("[0-9]".toRegex(), "").trim()

        minimumQuantity = data?.minimum_quantity
        incrementValue = data?.increment_value
        maximumQuantity = data?.maximum_quantity

        // Cleared first so a repeated response does not duplicate related items.
        relatedProductList.clear()


        // The related section shows only when the response carries a non-empty suggestion list;
        // null or empty hides both title and list.
        if (data?.suggested_products != null) {
            relatedProductList.addAll(data.suggested_products as ArrayList<RelatedProducts>)
            if (relatedProductList.isEmpty()) {
                related_products_title.visibility = View.GONE
                relatedPrductRecycler.visibility = View.GONE
            } else {
                related_products_title.visibility = View.VISIBLE
                relatedPrductRecycler.visibility = View.VISIBLE

            }
        } else {
            related_products_title.visibility = View.GONE
            relatedPrductRecycler.visibility = View.GONE
        }
        // Tells the adapter its shared list changed after the refill.
        relatedPrductRecycler.adapter?.notifyDataSetChanged()

        // An item not in the cart starts at "0 kg"; otherwise the cart amount is shown, such as
        // "1.5 kg".
        if (data?.cart_status == 0) {
            quantity.text = "0 ${productUnit}"
        } else {
            quantity.text = "${data?.cart_quantity} ${productUnit}"
        }

        if (data?.is_wishlisted == 0){
            addToWishlist.text = getString(R.string.add_to_wishlist)
            addToWishlist.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_not_favourite,0,0,0)
        }
        else{
            isWishListed = data?.is_wishlisted
            addToWishlist.text = getString(R.string.wishlisted)
            addToWishlist.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_favourite,0,0,0
            )
        }
        // The flag always ends up as the server value, whichever branch ran.
        isWishListed = data?.is_wishlisted

        // Only stock_status 1 counts as in stock; any other value, null included, dims the view to
        // half alpha and disables the quantity and cart buttons.
        if (data?.stock_status == 1) {
            product_image.alpha = 1F
            minusButton.alpha = 1F
            plusButton.alpha = 1F
            quantity.alpha = 1F
            addToCartButton.alpha = 1F
            productOutOfStock.visibility = View.GONE

            minusButton.isEnabled = true
            plusButton.isEnabled = true
            addToCartButton.isEnabled = true
        } else {

            product_image.alpha = 0.5F
            minusButton.alpha = 0.5F
            plusButton.alpha = 0.5F
            quantity.alpha = 0.5F
            addToCartButton.alpha = 0.5F
            productOutOfStock.visibility = View.VISIBLE

            minusButton.isEnabled = false
            plusButton.isEnabled = false
            addToCartButton.isEnabled = false
        }
    }



    override fun requestFailed(message: String?) {
        detailsProgressBar.hide()
        // A missing connection is matched by its known message and gets a dialog; any other
        // failure is a toast.
        if (message == NoConnectivityException.errorMessage) {
            showDialog(
                getString(R.string.network_connection_message),
                getString(R.string.network_connection_title), true, false
            )
        } else {
            toast(message)
        }
    }

    override fun invalidQuantity() {
        detailsProgressBar.hide()
        toast(getString(R.string.invalid_quantity))
    }

    override fun addToCartSuccess() {
        detailsProgressBar.hide()
        toast(getString(R.string.added_to_cart))
        // Scrolls to the bottom of the details after the item is added.
        productDetailsRoot.fullScroll(ScrollView.FOCUS_DOWN)
    }

    override fun incrementQuantity() {
        // Strips the unit from the label and parses the number, so "1.5 kg" with unit "kg" gives
        // 1.5.
        val quantity = quantity.text.toString().replace(productUnit!!, "").trim().toDouble()
        if (incrementValue != null) {
            // Added as decimals, so a step such as 0.1 leaves no binary tail.
            val quantitySet = (quantity.toBigDecimal() + incrementValue!!.toBigDecimal()).toDouble()
            // With step 0.5 and maximum 5.0, 4.5 becomes 5.0; the next press gives 5.5, which is
            // over, so the dialog appears and the label stays at 5.0.
            if (maximumQuantity != null && maximumQuantity != 0.0) {
                if (quantitySet > maximumQuantity!!) {
                    // Drops any pending long-press repeat so a held button stops stepping once the
                    // dialog appears.
                    handler.removeCallbacksAndMessages(null)
                    showDialog(
                        getString(R.string.max_qty_exceeded_message),
                        getString(R.string.max_qty_exceeded_title), true, false
                    )
                    return
                } else {
                    this.quantity.text = "$quantitySet $productUnit"
                }
            } else {
                this.quantity.text = "$quantitySet $productUnit"
            }
        }
    }

    override fun decrementQuantity() {
        // Parses the label the same way as incrementQuantity.
        val quantity = quantity.text.toString().replace(productUnit!!, "").trim().toDouble()
        if (incrementValue != null) {
            // With step 0.25, a label of 1.0 becomes 0.75.
            val quantitySet = (quantity.toBigDecimal() - incrementValue!!.toBigDecimal()).toDouble()
            // Any result above zero is accepted here, even below the minimum; the minimum is
            // enforced when adding to cart through validateQuantity. With quantity 0.5 and step
            // 0.5 the result is 0.0, so the label stays put and the minimum dialog appears. With no
            // minimum, the label stays put and no dialog appears.
            if (quantitySet > 0) {
                this.quantity.text = "$quantitySet $productUnit"
            } else if (quantity != 0.0 && minimumQuantity != null && quantitySet <= minimumQuantity!!) {
                // Stops a held minus button from repeating behind the dialog.
                handler.removeCallbacksAndMessages(null)
                showDialog(
                    getString(R.string.minimum_qty_msg),
                    getString(R.string.minimum_qty_title), true, false
                )
            }
        }
    }

    // Opens the related product as a new instance on top with no source extra, so going back
    // returns to this product.
    override fun relatedProductSelected(data: RelatedProducts) {
        val intent = Intent(this, ProductDetailActivity::class.java)
        intent.putExtra(getString(R.string.product_name), data.product_name)
        intent.putExtra(getString(R.string.product_id), data.product_id)
        startActivity(intent)
    }

    // Shown when an action needs a signed-in user; the positive button opens LoginActivity and
    // leaves this screen in place.
    override fun userNotLoggedIn() {
        detailsProgressBar.hide()
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.login))
            .setMessage(getString(R.string.login_required))
            .setIcon(R.mipmap.ic_launcher)
            .setPositiveButton(getString(R.string.login)) { dialog, id ->
                dialog.dismiss()
                startActivity(Intent(this, LoginActivity::class.java))
            }
            .setNegativeButton(getString(R.string.cancel)) { dialog, id ->
                dialog.dismiss()

            }
        val dialog = builder.create()
        dialog.show()
    }

    // The presenter supplies the text, which names the minimum.
    override fun onQtyLessThanMinQty(message: String?) {
        detailsProgressBar.hide()
        showDialog(message, getString(R.string.min_qty_title), true, false)
    }

    // Sets the flag to 1 so the next tap on the button removes the item.
    override fun addToWishListSuccess(message: String?) {
        detailsProgressBar.hide()
        isWishListed = 1
        addToWishlist.text = getString(R.string.wishlisted)
        addToWishlist.setCompoundDrawablesRelativeWithIntrinsicBounds(
            R.drawable.ic_favourite,0,0,0)
        toast(message)
    }

    // Sets the flag to 0 so the next tap adds the item again.
    override fun removedSuccessfully(message: String?) {
        detailsProgressBar.hide()
        isWishListed = 0
        addToWishlist.text = getString(R.string.add_to_wishlist)
        addToWishlist.setCompoundDrawablesRelativeWithIntrinsicBounds(
            R.drawable.ic_not_favourite,0,0,0)
        toast(message)
    }

    // Keeps stepping the quantity every 100 ms while the button stays pressed
    override fun onLongClick(view: View?): Boolean {
        // Posting at once makes the first step right away; returning true consumes the long press,
        // so onClick does not add another step on release.
        when (view?.id) {
            R.id.plusButton -> {
                handler.post(object : Runnable {
                    override fun run() {
                        // The pressed state is read again on each tick, so releasing the button
                        // ends the loop at the next 100 ms check.
                        val button = findViewById<ImageButton>(R.id.plusButton)
                        if (button.isPressed) {
                            incrementQuantity()
                            handler.postDelayed(this, 100)
                        } else {
                            // On release this runnable is removed, so no further steps run.
                            handler.removeCallbacks(this)
                        }
                    }
                })
            }

            R.id.minusButton -> {
                handler.post(object : Runnable {
                    override fun run() {
                        val button = findViewById<ImageButton>(R.id.minusButton)
                        if (button.isPressed) {
                            decrementQuantity()
                            handler.postDelayed(this, 100)
                        } else {
                            handler.removeCallbacks(this)
                        }
                    }
                })
            }
        }

        return true


    }
}
