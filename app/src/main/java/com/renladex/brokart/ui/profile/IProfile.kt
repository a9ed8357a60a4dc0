/*
 * Declares callbacks for profile load and update outcomes, per-field validation failures, and
 * opening camera or gallery.
 */
package com.renladex.brokart.ui.profile

interface IProfile {

    fun getProfileSuccess()
    fun getProfileFailed(message:String?)
    fun updateProfileSuccess()
    fun updateProfileFailed(message: String?)
    fun onInvalidAddress()
    fun onInvalidName()
    fun onInvalidPhoneNumber()
    fun onInvalidPinCode()
    fun openCamera()
    fun openGallery()

}
