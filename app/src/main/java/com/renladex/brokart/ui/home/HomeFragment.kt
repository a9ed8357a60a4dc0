/*
 * Shows the home screen: a banner image slider and a two-column category grid, both filled from
 * one request made through HomePresenter. The fragment acts as the presenter's IHome callback and
 * as its adapter's click listener. onRefresh starts the request, and onGetCategorySuccess or
 * onGetCategoryFailed stops the swipe spinner. The request is cancelled on pause and restarted on
 * resume if it was cancelled. Tapping a category opens ProductListActivity with its id and name.
 */
package com.renladex.brokart.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.denzcoskun.imageslider.ImageSlider
import com.denzcoskun.imageslider.models.SlideModel
import com.renladex.brokart.R
import com.renladex.brokart.ui.home.data.Category
import com.renladex.brokart.ui.home.data.Data
import com.renladex.brokart.ui.productList.ProductListActivity
import com.renladex.brokart.utils.showDialog
import com.renladex.brokart.utils.toast
import com.renladex.brokart.webservice.NoConnectivityException

class HomeFragment : Fragment(), CategoryClickListener, IHome, SwipeRefreshLayout.OnRefreshListener {

    private var presenter: HomePresenter? = null
    /**
     * Shared by reference with CategoryAdapter, so it is refilled in place rather than reassigned.
     */
    private var categoryList = ArrayList<Category>()
    /**
     * Kept across refreshes so the slider is filled only once per view. It is cleared in
     * onDestroyView so a recreated view gets its banners again.
     */
    private var imageList = ArrayList<SlideModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as HomeActivity).supportActionBar?.title = ""

        init()

        // Calling onRefresh directly does not show the spinner, so it is switched on here. The
        // title stays hidden until data arrives.
        requireView().findViewById<SwipeRefreshLayout>(R.id.home_refresh_layout).isRefreshing =true
        requireView().findViewById<TextView>(R.id.category_title).visibility = View.GONE
        onRefresh()
    }

    /**
     * A request cancelled at pause is started again, so the spinner does not keep spinning.
     */
    override fun onResume() {
        super.onResume()
        if (presenter?.job?.isCancelled == true) onRefresh()
    }

    override fun onPause() {
        super.onPause()
        try {
            // Cancelling marks the job as cancelled, and onResume checks that flag to restart the
            // request.
            presenter?.cancelJob()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        imageList.clear()
    }

    private fun init() {

        presenter = HomePresenter(activity,this)

        //init category list
        requireView().findViewById<RecyclerView>(R.id.categoryRecycler).layoutManager = GridLayoutManager(context,2)
        requireView().findViewById<RecyclerView>(R.id.categoryRecycler).adapter = CategoryAdapter(context,this,categoryList)

        requireView().findViewById<SwipeRefreshLayout>(R.id.home_refresh_layout).setOnRefreshListener(this)
    }


    private fun setImageSlider(images:List<String>?){
        println("Setting image slider data... ${imageList.size}")
        // Non-null images are applied only while imageList is empty, so later refreshes leave the
        // current slides in place.
        if(images!=null&&imageList.size<=0){
            imageList.clear()
            for (item in images) {
                imageList.add(SlideModel(item))
            }

            println("Setting image slider data... image slider is empty setting new value")

            requireView().findViewById<ImageSlider>(R.id.imageSlider).setImageList(imageList)
        }

    }


    override fun onItemClick(categoryId: String, categoryName: String) {
        val intent = Intent(activity, ProductListActivity::class.java)
        intent.putExtra(getString(R.string.category_id),categoryId)
        intent.putExtra(getString(R.string.category_name),categoryName)
        startActivity(intent)
    }


    override fun onGetCategorySuccess(data: Data?) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.home_refresh_layout).isRefreshing =false
        requireView().findViewById<TextView>(R.id.category_title).visibility = View.VISIBLE

        //setting slider images
        setImageSlider(data?.banner_images)

        // Clearing and refilling the adapter's own list, then notifying, redraws the grid with the
        // new categories.
        categoryList.clear()
        categoryList.addAll(data?.categories as ArrayList<Category>)
        requireView().findViewById<RecyclerView>(R.id.categoryRecycler).adapter?.notifyDataSetChanged()

    }

    override fun onGetCategoryFailed(message: String?) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.home_refresh_layout).isRefreshing =false
        // Only a message matching NoConnectivityException.errorMessage gets the network dialog.
        // Any other message, null included, goes to a toast.
        if (message != null&&message == NoConnectivityException.errorMessage) {
            activity?.showDialog(getString(R.string.network_connection_message),getString(R.string.network_connection_title),true,false)
        } else {
            activity?.toast(message)
        }
    }

    override fun onRefresh() {
        presenter?.getCategoryList()
    }

}
