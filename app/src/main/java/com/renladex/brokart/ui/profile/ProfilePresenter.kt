/*
 * Loads and saves the user's profile over the API on a background coroutine, copies the returned
 * fields into AppPreference, and reports each outcome through the IProfile callback. An update is
 * sent only after every form field passes its check, and only the first failing field is reported.
 * The class also manages the image files for a new profile picture: it offers a choice of camera
 * or gallery, creates a file for a capture, copies gallery content into the cache and deletes
 * files when asked. The hosting Context must implement IProfile, because the constructor casts it.
 */
package com.renladex.brokart.ui.profile

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Environment
import com.renladex.brokart.R
import com.renladex.brokart.utils.AppPreference
import com.renladex.brokart.utils.getFileName
import com.renladex.brokart.webservice.ApiClient
import com.renladex.brokart.webservice.ApiInterface
import com.renladex.brokart.webservice.Coroutines
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlin.io.copyTo
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ProfilePresenter(val context: Context) {

    private var callback: IProfile? = null
    private var preferences: AppPreference? = null

    private var apiInterface: ApiInterface? = ApiClient.create(context)

    init {
        // The cast throws ClassCastException when the context does not implement IProfile, so only
        // such a host can build this presenter.
        callback = context as IProfile
        preferences = AppPreference(context)
    }

    fun getProfile() {
        Coroutines.executeAsync {
            try {
                // The API expects the stored language index shifted by one
                val language = preferences?.getLanguage()!! + 1
                // A missing user id makes the !! throw. The catch below turns that into
                // getProfileFailed.
                val response = apiInterface?.profile(ApiClient.AUTH_KEY, preferences?.getUserId()!!, language)
                if (response != null && response.isSuccessful) {
                    // The comparison is case-sensitive, so "Success" counts as a failure. A null
                    // body gives a null status, which never equals "success".
                    if (response.body()?.status.equals("success", false)) {
                        val data = response.body()?.data
                        // Each stored value is overwritten by the response, even when data or one
                        // of its fields is null.
                        preferences?.setUserId(data?.user_id)
                        preferences?.setUserImage(data?.user_image)
                        preferences?.setName(data?.name)
                        preferences?.setPhoneNumber(data?.user_phone)
                        preferences?.setAddress(data?.user_address)
                        preferences?.setPinCode(data?.user_pincode)
                        preferences?.setPhoneVerified(data?.user_status)
                        callback?.getProfileSuccess()
                    } else {
                        callback?.getProfileFailed(response.body()?.message)
                    }
                } else {
                    // A null response or a non-2xx HTTP status gets the generic error text instead
                    // of a server message.
                    callback?.getProfileFailed(context.getString(R.string.default_error))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Network errors and !! failures all arrive here, and their message passed on may
                // be null.
                callback?.getProfileFailed(e.message)
            }
        }
    }

    /**
     * The checks run in the order name, phone, address, pin code. For example, with the phone
     * "98765" (5 characters), onInvalidPhoneNumber fires and the address is never checked. Only
     * length is checked, not digits.
     */
    fun validateInput(name: String, phoneNumber: String, address: String, pinCode: String, imagePath: String?) {
        if (name.isEmpty()) {
            callback?.onInvalidName()
            return
        }
        if (phoneNumber.isEmpty() || phoneNumber.length < 10) {
            callback?.onInvalidPhoneNumber()
            return
        }
        if (address.isEmpty()) {
            callback?.onInvalidAddress()
            return
        }
        if (pinCode.isEmpty() || pinCode.length < 6) {
            callback?.onInvalidPinCode()
            return
        }
        // The user id may be null when none is stored.
        updateProfile(preferences?.getUserId(), name, phoneNumber, address, pinCode, imagePath)
    }

    private fun updateProfile(userId: String?, name: String, phoneNumber: String, address: String, pinCode: String, imagePath: String?) {
        Coroutines.executeAsync {
            try {
                val requestBody: RequestBody
                val requestBodyBuilder = MultipartBody.Builder()
                requestBodyBuilder.setType(MultipartBody.FORM)
                requestBodyBuilder.addFormDataPart("user_id", userId)
                requestBodyBuilder.addFormDataPart("name", name)
                requestBodyBuilder.addFormDataPart("phone_number", phoneNumber)
                requestBodyBuilder.addFormDataPart("address", address)
                requestBodyBuilder.addFormDataPart("pincode", pinCode)
                // The image part is only sent when a new picture was chosen
                if (!imagePath.isNullOrEmpty()) {
                    val imageFile = File(imagePath)
                    // The part's filename is the file's own name, and the body streams the file's
                    // bytes.
                    requestBodyBuilder.addFormDataPart("image", imageFile.name, RequestBody.create(MediaType.parse("multipart/form-data"), imageFile))
                }
                requestBody = requestBodyBuilder.build()

                // The language index gets the same shift as in getProfile.
                val language = preferences?.getLanguage()!! + 1
                val response = apiInterface?.updateProfile(ApiClient.AUTH_KEY, requestBody, language)
                if (response != null && response.isSuccessful) {
                    if (response.body()?.status.equals("success", false)) {
                        val data = response.body()?.data
                        preferences?.setUserId(data?.user_id)
                        preferences?.setUserImage(data?.user_image)
                        preferences?.setName(data?.name)
                        preferences?.setPhoneNumber(data?.user_phone)
                        preferences?.setAddress(data?.user_address)
                        preferences?.setPinCode(data?.user_pincode)
                        preferences?.setPhoneVerified(data?.user_status)
                        callback?.updateProfileSuccess()
                    } else {
                        callback?.updateProfileFailed(response.body()?.message)
                    }
                } else {
                    callback?.updateProfileFailed(context.getString(R.string.default_error))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                callback?.updateProfileFailed(e.message)
            }
        }
    }

    fun showImagePickerDialog() {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(context.getString(R.string.image_picker_title))
        // The value of which is the index into the item array: 0 is the camera and 1 is the
        // gallery. Dismissing the dialog calls neither.
        builder.setItems(arrayOf(context.getString(R.string.camera), context.getString(R.string.gallery)), DialogInterface.OnClickListener { dialog, which ->
            if (which == 0) {
                callback?.openCamera()
            } else if (which == 1) {
                callback?.openGallery()
            }
        })
        val alert = builder.create()
        alert.show()
    }

    fun getImageFile(): File {
        // Each call creates a new, empty, uniquely named "profile…jpg" file in the app's pictures
        // directory. If that directory is unavailable (null), the default temp directory is used
        // instead. Callers remove these files with deleteImageFiles.
        return File.createTempFile("profile", ".jpg", context.getExternalFilesDir(Environment.DIRECTORY_PICTURES))
    }

    fun deleteImageFiles(capturedImage: File?, croppedImage: File?) {
        try {
            // File.delete() returns false rather than throwing when a file is missing, and the
            // result is ignored.
            capturedImage?.delete()
            croppedImage?.delete()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Copies the picked content into the cache directory so it can be used as a plain file
    fun tempFileForGalleryImage(data: Uri?): File? {
        val cacheDir = context.cacheDir
        // A null Uri makes the !! throw, and nothing here catches it. The file name comes from
        // getFileName on the content resolver.
        val file = File(cacheDir, context.contentResolver.getFileName(data!!))
        // A name that resolves outside the cache, such as "../x", gives null. Adding the separator
        // keeps a sibling directory that shares the prefix, such as "cache2", from passing.
        if (!file.canonicalPath.startsWith(cacheDir.canonicalPath + File.separator)) {
            return null
        }
        // If no descriptor is returned, FileInputStream(null) throws NullPointerException before
        // any copy.
        val parcelFileDescriptor = context.contentResolver.openFileDescriptor(data, "r", null)
        val fileDescriptor = parcelFileDescriptor?.fileDescriptor
        val inputStream = FileInputStream(fileDescriptor)
        // This opens an existing file of the same name and truncates it, so picking the same image
        // again replaces the earlier copy.
        val outputStream = FileOutputStream(file)
        // The descriptor and both streams are closed when the copy ends or fails.
        parcelFileDescriptor.use { inputStream.use { outputStream.use { inputStream.copyTo(outputStream) } } }
        // The copy stays in the cache until something deletes it.
        return file
    }
}
