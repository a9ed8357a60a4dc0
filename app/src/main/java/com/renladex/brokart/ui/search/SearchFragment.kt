/*
 * Runs product searches from a SearchView and shows either the results, a placeholder or a
 * no-match view. Each non-blank query goes to SearchPresenter.validateInputs while a progress bar
 * shows. The presenter reports back through the ISearch callbacks, which hide the progress bar and
 * refill searchResult, the same list the adapter reads. Clearing the query or pausing the fragment
 * cancels the pending job, and tapping a row opens ProductDetailActivity with that row's name and
 * id.
 */
package com.renladex.brokart.ui.search

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.SearchView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renladex.brokart.R
import com.renladex.brokart.ui.productDetails.ProductDetailActivity
import com.renladex.brokart.utils.hide
import com.renladex.brokart.utils.show
import com.renladex.brokart.utils.showDialog
import com.renladex.brokart.utils.toast
import com.renladex.brokart.webservice.NoConnectivityException

class SearchFragment : Fragment(), SearchView.OnQueryTextListener, ISearch, SearchItemListener {
    private var presenter: SearchPresenter? = null
    /**
     * Shared with SearchAdapter by reference; in this code only this fragment changes it, and it
     * notifies the adapter after each change.
     */
    private val searchResult = arrayListOf<Data>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        init()
    }

    override fun onPause() {
        super.onPause()
        //cancel pending search job
        presenter?.cancelJob()
    }

    /**
     * searchResult is a field, so it can still hold results when the view is created again; the
     * size check then shows the list instead of the placeholder.
     */
    private fun init() {
        requireView().findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(this)

        requireView().findViewById<RecyclerView>(R.id.searchRecycler).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.searchRecycler).adapter =
            SearchAdapter(this, searchResult)

        presenter = SearchPresenter(activity, this)

        if (searchResult.size > 0) {
            requireView().findViewById<View>(R.id.searchPlaceHolder).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.searchRecycler).visibility = View.VISIBLE
        } else {
            requireView().findViewById<View>(R.id.searchPlaceHolder).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.searchRecycler).visibility = View.GONE
        }
    }

    override fun onQueryTextSubmit(query: String?): Boolean {

        // The query is trimmed, so whitespace-only input counts as empty and sends nothing;
        // returning true marks the submit as handled.
        val q = query?.trim()

        if (!q.isNullOrEmpty()) {
            requireView().findViewById<ProgressBar>(R.id.searchProgress).show()
            presenter?.validateInputs(q)
        }
        return true
    }

    override fun onQueryTextChange(query: String?): Boolean {

        // Every non-blank change starts a search, just as a submit does, while an empty or
        // whitespace-only query resets the screen to the placeholder.
        val q = query?.trim()

        if (q.isNullOrEmpty()) {
            //clear pending jobs
            presenter?.cancelJob()

            //clear result list
            searchResult.clear()

            //reset to the placeholder state
            requireView().findViewById<ProgressBar>(R.id.searchProgress).hide()
            // The adapter is notified after clearing so it doesn't keep showing rows for positions
            // that no longer exist.
            requireView().findViewById<RecyclerView>(R.id.searchRecycler).adapter?.notifyDataSetChanged()
            requireView().findViewById<View>(R.id.searchPlaceHolder).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.noMatchFound).visibility = View.GONE

        } else {
            requireView().findViewById<ProgressBar>(R.id.searchProgress).show()
            presenter?.validateInputs(q)
        }

        return true
    }

    override fun invalidKeyword() {
        requireView().findViewById<ProgressBar>(R.id.searchProgress).hide()
        activity?.toast(getString(R.string.invalid_keryword))

    }

    override fun onSearchFailed(message: String?) {
        requireView().findViewById<ProgressBar>(R.id.searchProgress).hide()
        requireView().findViewById<View>(R.id.noMatchFound).visibility = View.GONE
        requireView().findViewById<View>(R.id.searchPlaceHolder).visibility = View.VISIBLE

        // A message equal to the no-connectivity text shows the network dialog; any other message
        // goes to a toast.
        if (message.equals(NoConnectivityException.errorMessage)) {
            activity?.showDialog(
                getString(R.string.network_connection_message),
                getString(R.string.network_connection_title), true, false
            )
        } else {
            activity?.toast(message)
        }
    }

    override fun searchSuccess(data: List<Data>?) {
        requireView().findViewById<ProgressBar>(R.id.searchProgress).hide()
        requireView().findViewById<View>(R.id.searchPlaceHolder).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.searchRecycler).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.noMatchFound).visibility = View.GONE

        searchResult.clear()
        // data must be a non-null ArrayList here or the cast throws; its rows are copied in so the
        // adapter keeps the same list object.
        searchResult.addAll(data as ArrayList<Data>)

        requireView().findViewById<RecyclerView>(R.id.searchRecycler).adapter?.notifyDataSetChanged()

    }

    override fun noMatchFound() {
        requireView().findViewById<ProgressBar>(R.id.searchProgress).hide()
        // Empties the list so that stale results don't remain behind the no-match view.
        searchResult.clear()
        requireView().findViewById<RecyclerView>(R.id.searchRecycler).adapter?.notifyDataSetChanged()
        requireView().findViewById<View>(R.id.searchPlaceHolder).visibility = View.GONE
        requireView().findViewById<View>(R.id.noMatchFound).visibility = View.VISIBLE
    }

    override fun onItemClickedListener(data: Data) {
        val intent = Intent(activity, ProductDetailActivity::class.java).apply {
            // The extras are keyed by string resources, so the receiving activity has to read them
            // with the same keys.
            this.putExtra(getString(R.string.product_name), data.product_name)
            this.putExtra(getString(R.string.product_id), data.product_id)
        }

        startActivity(intent)
    }
}
