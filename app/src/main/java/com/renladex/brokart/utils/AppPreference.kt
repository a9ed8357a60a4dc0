/*
 * Stores and reads the user's profile fields, auth token and language choice in the private
 * "settings" SharedPreferences file. Each key name comes from a string resource looked up through
 * the held context. Getters return "" or 0 when a key was never written. When context is null the
 * preferences are null, so setters do nothing and most getters return null.
 */
package com.renladex.brokart.utils

import android.content.Context
import android.content.SharedPreferences

import com.renladex.brokart.R

class AppPreference(
    var context: Context?,
) {

    private val preferences: SharedPreferences? = context?.getSharedPreferences("settings", Context.MODE_PRIVATE)

    fun setUserId(userId: String?) {
        // apply writes to disk asynchronously; every other setter here uses commit, which blocks
        // until the write finishes.
        preferences?.edit()?.putString(context?.getString(R.string.user_id), userId)?.apply()
    }

    fun getUserId(): String? {
        return preferences?.getString(context?.getString(R.string.user_id), "")
    }

    fun setPhoneNumber(phoneNumber: String?) {
        preferences?.edit()?.putString(context?.getString(R.string.phone_number), phoneNumber)?.commit()
    }

    fun getPhoneNumber(): String? {
        return preferences?.getString(context?.getString(R.string.phone_number), "")
    }

    fun setName(name: String?) {
        preferences?.edit()?.putString(context?.getString(R.string.name), name)?.commit()
    }

    fun getName(): String? {
        return preferences?.getString(context?.getString(R.string.name), "")
    }

    fun setAddress(userAddress: String?) {
        preferences?.edit()?.putString(context?.getString(R.string.address), userAddress)?.commit()
    }

    fun getAddress(): String? {
        return preferences?.getString(context?.getString(R.string.address), "")
    }

    fun setPinCode(userPincode: String?) {
        preferences?.edit()?.putString(context?.getString(R.string.pincode), userPincode)?.commit()
    }

    fun getPinCode(): String? {
        return preferences?.getString(context?.getString(R.string.pincode), "")
    }

    fun setPhoneVerified(userStatus: Int?) {
        // userStatus must be non-null, because the !! throws before anything is stored.
        preferences?.edit()?.putInt(context?.getString(R.string.is_verified), userStatus!!)?.commit()
    }

    fun getPhoneVerified(): Int? {
        return preferences?.getInt(context?.getString(R.string.is_verified), 0)
    }

    fun setUserImage(userImage: String?) {
        preferences?.edit()?.putString(context?.getString(R.string.user_image), userImage)?.commit()
    }

    fun getUserImage(): String? {
        return preferences?.getString(context?.getString(R.string.user_image), "")
    }

    fun setToken(token: String) {
        preferences?.edit()?.putString(context?.getString(R.string.token), token)?.commit()
    }

    fun getToken(): String? {
        return preferences?.getString(context?.getString(R.string.token), "")
    }

    /**
     * Resets only the profile fields, so the token and the language choice survive a clear.
     */
    fun clearUserData() {
        setUserId("")
        setName("")
        setPhoneNumber("")
        setAddress("")
        setPinCode("")
        setPhoneVerified(0)
        setUserImage("")
    }

    fun setLanguage(language: Int) {
        preferences?.edit()?.putInt(context?.getString(R.string.current_language), language)?.commit()
    }

    fun getLanguage(): Int {
        // Unlike the other getters, this one needs non-null preferences and returns a plain Int, 0
        // when never set.
        return preferences!!.getInt(context?.getString(R.string.current_language), 0)
    }
}
