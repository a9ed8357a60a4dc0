/*
 * Shows a settings menu whose entries open other screens, start a feedback email, or hand logout
 * and language choice to a MorePresenter. After the view is created, init wires each listed entry
 * to this fragment's onClick and builds the preference store and presenter. onResume then shows or
 * hides entries depending on whether a user id is stored. The presenter reports back through the
 * IMore callbacks, which leave the screen after logout or ask the host HomeActivity to reload
 * after a language change.
 */
package com.renladex.brokart.ui.more

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.renladex.brokart.R
import com.renladex.brokart.ui.cms.CmsActivity
import com.renladex.brokart.ui.home.HomeActivity
import com.renladex.brokart.ui.login.LoginActivity
import com.renladex.brokart.ui.order.OrderListActivity
import com.renladex.brokart.ui.profile.ProfileActivity
import com.renladex.brokart.ui.register.RegistrationActivity
import com.renladex.brokart.ui.wishList.WishListActivity
import com.renladex.brokart.utils.AppPreference

/**
 * Acts as the click handler for every menu entry and as the presenter's callback target.
 */
class MoreFragment : Fragment(), View.OnClickListener, IMore {
    /**
     * Created in init and read in setViewVisibility to decide which entries the signed-in state
     * allows.
     */
    private var preference: AppPreference? = null
    private var presenter: MorePresenter? = null

    /**
     * Inflates without attaching, since the fragment manager adds the returned view to container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View = inflater.inflate(R.layout.more_fragment,
        container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    /**
     * Must run only once the view exists, because each lookup goes through requireView, which
     * throws before a view has been created.
     */
    fun init() {
        requireView().findViewById<TextView>(R.id.settingsLogin).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.settingsRegister).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.settingsOrder).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.settingsProfile).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.settingsAbout).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.settingsPrivacy).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.settingsFeedback).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.settingsLogout).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.settingsWishList).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.settingsLanguage).setOnClickListener(this)
        preference = AppPreference(context)
        presenter = MorePresenter(context, this)
    }

    override fun onResume() {
        super.onResume()
        setViewVisibility()
    }

    /**
     * Dispatches on the clicked view's id; ids not listed fall through and do nothing.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.settingsLogin -> {
                startActivity(Intent(activity, LoginActivity::class.java))
            }
            R.id.settingsOrder -> {
                startActivity(Intent(activity, OrderListActivity::class.java))
            }
            R.id.settingsProfile -> {
                startActivity(Intent(activity, ProfileActivity::class.java))
            }
            R.id.settingsRegister -> {
                startActivity(Intent(activity, RegistrationActivity::class.java))
            }
            R.id.settingsPrivacy -> {
                // Privacy and About both open CmsActivity and are told apart by the integer under
                // the cms_type key: 1 here, 3 for About.
                startActivity(Intent(activity, CmsActivity::class.java).putExtra(getString(R.string.cms_type), 1).putExtra(getString(R.string.cms_title), getString(R.string.privacy_policy)))
            }
            R.id.settingsFeedback -> {
                val openEmail = Intent(Intent.ACTION_VIEW)
                // Opens whatever app handles mailto links, with the subject prefilled.
                openEmail.data = Uri.parse("mailto:feedback@mail.example?subject=User Feedback")
                startActivity(openEmail)
            }
            R.id.settingsAbout -> {
                startActivity(Intent(activity, CmsActivity::class.java).putExtra(getString(R.string.cms_type), 3).putExtra(getString(R.string.cms_title), getString(R.string.about_us)))
            }
            R.id.settingsLogout -> {
                // Logout and language only open dialogs here; the outcome comes back through
                // logoutSuccess or languageChanged.
                presenter?.logout()
            }
            R.id.settingsWishList -> {
                startActivity(Intent(activity, WishListActivity::class.java))
            }
            R.id.settingsLanguage -> {
                presenter?.showLanguagePicker()
            }
        }
    }

    /**
     * Runs on every onResume, so coming back from login or registration refreshes which entries
     * show.
     */
    fun setViewVisibility() {
        // An empty stored user id counts as signed out: order, profile, logout and wish list are
        // hidden and login and register shown; otherwise the reverse.
        if (preference?.getUserId()?.isNullOrEmpty()!!) {
            requireView().findViewById<TextView>(R.id.settingsOrder).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.settingsProfile).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.settingsLogout).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.settingsWishList).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.settingsLogin).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.settingsRegister).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.settingsOrder).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.settingsProfile).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.settingsLogout).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.settingsWishList).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.settingsLogin).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.settingsRegister).visibility = View.GONE
        }
    }

    /**
     * Leaves the screen by sending a back press to the host activity.
     */
    override fun logoutSuccess() {
        activity?.onBackPressed()
    }

    /**
     * Assumes the host is HomeActivity; in any other activity this cast throws.
     */
    override fun languageChanged() {
        (activity as HomeActivity).reload()
    }
}
