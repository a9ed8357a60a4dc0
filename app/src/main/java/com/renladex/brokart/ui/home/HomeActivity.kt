/*
 * Hosts the home screen tabs, swapping fragments into homeContainer as bottom navigation items are
 * picked. Each fragment is tagged with its title string, and setFragment reuses one already found
 * under that tag. The launching intent's fragment extra picks the first tab, and back from another
 * tab returns to home before the activity closes.
 */
package com.renladex.brokart.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.renladex.brokart.R
import com.renladex.brokart.ui.base.BaseActivity
import com.renladex.brokart.ui.cart.CartFragment
import com.renladex.brokart.ui.more.MoreFragment
import com.renladex.brokart.ui.search.SearchFragment
import com.renladex.brokart.utils.AppPreference
import kotlinx.android.synthetic.main.activity_main.*

class HomeActivity : BaseActivity(), BottomNavigationView.OnNavigationItemSelectedListener {
    var preference: AppPreference? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        supportActionBar?.hide() // hide the title bar

        // An absent or empty extra, or the home tag, opens HomeFragment. The cart tag opens
        // CartFragment and marks the cart item, and any other value sets no fragment.
        val fragmentTag = intent.getStringExtra(getString(R.string.fragment))
        if (fragmentTag.isNullOrEmpty() || fragmentTag == getString(R.string.home)) {
            setFragment(HomeFragment(), getString(R.string.title_home))
        } else {
            //check other tags
            if (fragmentTag == getString(R.string.cart)) {
                setFragment(CartFragment(), getString(R.string.title_cart))
                // This runs before init attaches the listener, so selecting the item here does not
                // trigger onNavigationItemSelected a second time.
                nav_view.selectedItemId = R.id.navigation_cart
            }
        }

        init()

    }


    override fun onResume() {
        super.onResume()
        val phoneVerified = preference?.getPhoneVerified()
        // A stored phone-verified flag of 0 clears the saved user data each time the activity
        // resumes.
        if (phoneVerified != null && phoneVerified == 0) {
            preference?.clearUserData()
        }

    }


    fun init() {
        nav_view.setOnNavigationItemSelectedListener(this)
        preference = AppPreference(this)
    }


    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.navigation_cart -> {
                setFragment(CartFragment(), getString(R.string.title_cart))
            }
            R.id.navigation_home -> {

                setFragment(HomeFragment(), getString(R.string.title_home))
            }

            R.id.navigation_more -> {
                setFragment(MoreFragment(), getString(R.string.title_more))
            }
            R.id.navigation_search -> {

                setFragment(SearchFragment(), getString(R.string.title_search))
            }
        }
        return true
    }


    private fun setFragment(fragment: Fragment?, tag: String) {
        val existingFragment = supportFragmentManager.findFragmentByTag(tag)
        val transaction = supportFragmentManager.beginTransaction()

        if (existingFragment != null) {
            // A reused fragment is not added to the back stack again; only a newly created one is,
            // and in that case fragment must be non-null.
            transaction.replace(R.id.homeContainer, existingFragment, tag)
        } else {
            transaction.replace(R.id.homeContainer, fragment!!, tag)
            transaction.addToBackStack(tag)
        }
        transaction.commit()
    }

    //handle back press
    override fun onBackPressed() {
        if (nav_view.selectedItemId == R.id.navigation_home) {
            finish()
        } else {
            setFragment(
                    HomeFragment(),
                    getString(R.string.title_home)
            )
            // The listener is set by now, so this acts like tapping home and calls
            // onNavigationItemSelected, whose setFragment then finds the home fragment by its tag.
            nav_view.selectedItemId = R.id.navigation_home
        }
    }

    fun reload() {
        // Restarts with the same intent, so its fragment extra reopens the same starting tab, with
        // transitions suppressed on both ends.
        overridePendingTransition(0, 0)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        finish()
        overridePendingTransition(0, 0)
        startActivity(intent)
    }
}
