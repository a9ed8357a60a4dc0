/*
 * Lets the user view and edit their profile, starting from values cached in AppPreference and
 * asking ProfilePresenter to refresh them. A new photo comes from the camera or the gallery, each
 * gated by runtime permissions, and is then cropped square by the Crop library into croppedImage.
 * On submit, the form text and that cropped file's path go to the presenter for validation and
 * upload. The presenter answers through the IProfile callbacks, each of which hides the progress
 * bar. imageFile and croppedImage carry the photo through capture, crop, submit and final
 * deletion.
 */
package com.renladex.brokart.ui.profile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.util.Base64
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.renladex.brokart.R
import com.renladex.brokart.ui.base.BaseActivity
import com.renladex.brokart.utils.AppPreference
import com.renladex.brokart.utils.checkPermission
import com.renladex.brokart.utils.hide
import com.renladex.brokart.utils.rationalePermission
import com.renladex.brokart.utils.requestPermission
import com.renladex.brokart.utils.show
import com.renladex.brokart.utils.showDialog
import com.renladex.brokart.utils.toast
import com.renladex.brokart.webservice.NoConnectivityException
import com.soundcloud.android.crop.Crop

import kotlinx.android.synthetic.main.activity_profile.*

import java.io.File
import java.nio.charset.StandardCharsets

class ProfileActivity : BaseActivity(), View.OnClickListener, IProfile {

    /**
     * Full-size camera output. It is the crop source and is passed for deletion after a successful
     * update.
     */
    private var imageFile: File? = null
    /**
     * Crop destination whose path is submitted. It stays null until a camera or gallery pick
     * completes, so submitting without a new photo sends a null path.
     */
    private var croppedImage: File? = null
    /**
     * Content Uri given to the camera, or file Uri of the gallery copy. It is not saved in
     * instance state, because the camera branch of onActivityResult reads imageFile instead.
     */
    private var imagePathUri: Uri? = null
    private var preference: AppPreference? = null
    /**
     * These four codes must differ from each other and from Crop.REQUEST_CROP. onActivityResult
     * tests CAMERA_REQUEST first, so a clash would send crop results down the camera branch.
     */
    private val CAMERA_REQUEST = 456
    private val GALLERY_REQUEST = 457
    private val CAMERA_PERMISSION = 458
    private val GALLERY_PERMISSION = 459
    private var presenter: ProfilePresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        // The camera and crop screens can outlive this instance, so their files are kept across it.
        imageFile = savedInstanceState?.getSerializable("imageFile") as File?
        croppedImage = savedInstanceState?.getSerializable("croppedImage") as File?

        title = getString(R.string.profile_title)
        // Must run first, because setProfileData and the presenter call below both need the
        // objects it creates.
        init()
        // Shows cached values at once, before the network refresh finishes.
        setProfileData()
        presenter?.getProfile()

    }

    /**
     * File is Serializable, so both paths survive recreation as plain serialized values.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("imageFile", imageFile)
        outState.putSerializable("croppedImage", croppedImage)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.profile_menu, menu)
        // The skip option is only offered right after registration.
        if (intent.getStringExtra("intent_source") != null && intent.getStringExtra("intent_source") == "registration")
            menu?.findItem(R.id.skip_profile)?.isVisible = true
        else
            menu?.findItem(R.id.skip_profile)?.isVisible = false

        // Returning true lets the menu be shown.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Skipping only closes the screen; nothing typed is saved.
            R.id.skip_profile -> finish()
        }
        return true
    }

    fun init() {
        profileSubmit.setOnClickListener(this)
        profileImage.setOnClickListener(this)
        preference = AppPreference(this)
        presenter = ProfilePresenter(this)

    }

    /**
     * Reads every field from AppPreference, so it can be called again after a refresh. The photo
     * is loaded only when the stored image string is non-empty, otherwise the layout's default
     * image stays. The address is stored Base64-encoded and decoded here as UTF-8; for example
     * "SGk=" gives bytes 0x48 0x69, shown as "Hi".
     */
    private fun setProfileData() {
        name.setText(preference?.getName())
        if (!preference?.getUserImage()!!.isEmpty())
            Glide.with(this).load(preference?.getUserImage()).into(profileImage)
        phoneNumber.setText(preference?.getPhoneNumber())
        address.setText(String(
                Base64.decode(preference?.getAddress(), Base64.DEFAULT),
                StandardCharsets.UTF_8))
        pincode.setText(preference?.getPinCode())

    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.profileSubmit -> {
                profileProgressBar.show()
                // The progress bar shown above is hidden by whichever validation or result
                // callback the presenter invokes.
                presenter?.validateInput(name.text.toString().trim(),
                        phoneNumber?.text.toString().trim(),
                        address?.text.toString().trim(),
                        pincode?.text.toString().trim(), croppedImage?.path)
            }

            R.id.profileImage -> {
                // The picker dialog and its choices are left to the presenter.
                presenter?.showImagePickerDialog()

            }
        }
    }

    /**
     * Takes no data; refreshed values reach the screen only through what setProfileData reads from
     * AppPreference.
     */
    override fun getProfileSuccess() {
        profileProgressBar.hide()
        setProfileData()

    }

    override fun getProfileFailed(message: String?) {
        profileProgressBar.hide()
        // Connectivity failures are recognised by comparing message text with
        // NoConnectivityException.errorMessage and get a dialog. Any other message is toasted as
        // is.
        if (message == NoConnectivityException.errorMessage)
            showDialog(getString(R.string.network_connection_message),
                    getString(R.string.network_connection_title), true, false)
        else toast(message)

    }

    override fun updateProfileSuccess() {
        profileProgressBar.hide()
        toast(getString(R.string.profile_update_success))
        // Both temporary files, either of which may be null, are handed over for deletion before
        // the screen closes.
        presenter?.deleteImageFiles(imageFile, croppedImage)
        finish()
    }

    override fun updateProfileFailed(message: String?) {
        profileProgressBar.hide()
        if (message == NoConnectivityException.errorMessage)
            showDialog(getString(R.string.network_connection_message),
                    getString(R.string.network_connection_title), true, false)
        else toast(message)
    }

    /**
     * The four onInvalid callbacks share one pattern: hide the progress bar started on submit,
     * focus the bad field and set its inline error.
     */
    override fun onInvalidName() {
        profileProgressBar.hide()
        name.requestFocus()
        name.error = getString(R.string.invalid_name)

    }

    override fun onInvalidPhoneNumber() {
        profileProgressBar.hide()
        phoneNumber.requestFocus()
        phoneNumber.error = getString(R.string.invalid_phonenumber)

    }

    override fun onInvalidAddress() {
        profileProgressBar.hide()
        address.requestFocus()
        address.error = getString(R.string.invalid_address)

    }

    override fun onInvalidPinCode() {
        profileProgressBar.hide()
        pincode.requestFocus()
        pincode.error = getString(R.string.invalid_pincode)
    }

    /**
     * Both permissions are required before capture. When either is missing, both are requested,
     * and onRequestPermissionsResult calls back here once they are granted.
     */
    override fun openCamera() {
        if (checkPermission(Manifest.permission.CAMERA)
                && checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // Each capture asks the presenter for a fresh file, replacing any earlier imageFile.
            imageFile = presenter?.getImageFile()
            // The camera is another app, so it gets a FileProvider content Uri. The authority
            // string must match the provider declared for this app, and the call throws if the
            // presenter returns no file.
            imagePathUri = FileProvider.getUriForFile(this, "com.renladex.brokart.provider", imageFile!!)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imagePathUri)
            startActivityForResult(intent, CAMERA_REQUEST)
        } else {
            requestPermission(arrayOf(Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE), CAMERA_PERMISSION)
        }
    }

    /**
     * Same pattern as openCamera, but it needs only the storage permission and lets the picker
     * return the image Uri.
     */
    override fun openGallery() {
        if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            val i = Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            startActivityForResult(i, GALLERY_REQUEST)
        } else {
            requestPermission(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), GALLERY_PERMISSION)
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == CAMERA_PERMISSION) {
            // grantResults follows the order requested in openCamera: index 0 is CAMERA, index 1
            // is WRITE_EXTERNAL_STORAGE. Reordering that array means swapping these indices.
            // An interrupted request returns empty arrays, which count as not granted.
            if (grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED
                    && grantResults.getOrNull(1) == PackageManager.PERMISSION_GRANTED) {
                openCamera()
            } else {

                // The settings dialog appears only when rationalePermission is false for either
                // permission. When both are true, the denial passes silently.
                if (!rationalePermission(Manifest.permission.CAMERA)
                        || !rationalePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    AlertDialog.Builder(this)
                            .setTitle(getString(R.string.grant_permission))
                            .setMessage(getString(R.string.camera_permission))
                            .setPositiveButton(getString(R.string.ok)) { dialog, which ->
                                dialog?.dismiss()
                                // Opens the general system settings screen, not this app's own
                                // page.
                                startActivity(Intent(Settings.ACTION_SETTINGS))
                            }
                            .setNegativeButton(getString(R.string.cancel)) { dialog, which -> dialog?.dismiss() }
                            .create().show()
                }
            }
        } else if (requestCode == GALLERY_PERMISSION) {
            if (grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED) {
                openGallery()
            } else {
                // Mirrors the camera branch with the gallery message and the single storage
                // permission.
                if (!rationalePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder(this)
                            .setTitle(getString(R.string.grant_permission))
                            .setMessage(getString(R.string.gallery_permission))
                            .setPositiveButton(getString(R.string.ok)) { dialog, which ->
                                dialog?.dismiss()
                                startActivity(Intent(Settings.ACTION_SETTINGS))
                            }
                            .setNegativeButton(getString(R.string.cancel)) { dialog, which -> dialog?.dismiss() }
                            .create().show()
                }
            }
        }
    }


    /**
     * Results that are not RESULT_OK are ignored in every branch, which leaves imageFile and
     * croppedImage as they were.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CAMERA_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // The crop target is created and assigned before cropping starts, so croppedImage
                // already points at it during the crop.
                croppedImage = presenter?.getImageFile()
                // Crop runs inside this app, so plain file Uris work for both source and
                // destination.
                Crop.of(Uri.fromFile(imageFile), Uri.fromFile(croppedImage))
                        .asSquare().start(this)
            }
        } else if (requestCode == Crop.REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                // Shows the cropped file as the new picture; it is uploaded only on submit.
                Glide.with(this).load(Uri.fromFile(croppedImage)).into(profileImage)
            }
        } else if (requestCode == GALLERY_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // The picked image is first copied into a file by the presenter, so that Crop gets
                // a file Uri as its source. No file, as when the provider gives no name, means no
                // crop.
                imagePathUri = Uri.fromFile(presenter?.tempFileForGalleryImage(data?.data) ?: return)
                croppedImage = presenter?.getImageFile()
                Crop.of(imagePathUri, Uri.fromFile(croppedImage)).asSquare().start(this)
            }
        }
    }

}
