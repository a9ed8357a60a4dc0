/*
 * Exercises the profile screen: loading the user's details, the check on each field before submit,
 * taking, cropping and uploading a picture, and the skip item. openProfile waits until the pincode
 * field is filled. submit types all four fields and then clicks, so each edit replaces every value
 * at once. A successful submit shows as the screen finishing, after which the server's user "1",
 * the uploads and the preferences are compared. The camera test recreates the activity partway, to
 * check that results still reach the new instance.
 */
package com.renladex.brokart

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.View
import android.widget.EditText
import androidx.appcompat.view.menu.MenuBuilder
import com.renladex.brokart.ui.profile.ProfileActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

/** Job 19: the profile screen. */
class ProfileTest : AppTest() {

    /**
     * Builds the options menu in a standalone MenuBuilder, so the test can read an item's
     * visibility without a real action bar.
     */
    private fun menuOf(activity: ProfileActivity) = MenuBuilder(activity).also { activity.onCreateOptionsMenu(it) }

    private fun ProfileActivity.field(id: Int) = findViewById<EditText>(id)

    private fun openProfile(): ProfileActivity {
        logIn()
        val activity = start(ProfileActivity::class.java)
        // A filled pincode field is taken as the sign that loading has finished.
        waitUntil { activity.field(R.id.pincode).text.isNotEmpty() }
        return activity
    }

    private fun submit(activity: ProfileActivity, name: String, phone: String, address: String, pincode: String) {
        activity.field(R.id.name).setText(name)
        activity.field(R.id.phoneNumber).setText(phone)
        activity.field(R.id.address).setText(address)
        activity.field(R.id.pincode).setText(pincode)
        activity.findViewById<View>(R.id.profileSubmit).performClick()
    }

    @Test
    fun showsTheProfileFromTheServerAndUpdatesIt() {
        val activity = openProfile()
        assertEquals("12 MG Road, Kochi", activity.field(R.id.address).text.toString())
        // Loading the profile is expected to store the pincode in preferences as well.
        assertEquals("682001", preference.getPinCode())

        submit(activity, "Asha Menon", "9876543210", "4 Beach Road, Kochi", "682002")
        waitUntil { activity.isFinishing }
        assertEquals(string(R.string.profile_update_success), toast())
        val user = server.users["1"]!!
        assertEquals("Asha Menon", user.name)
        assertEquals("4 Beach Road, Kochi", user.address)
        assertEquals("682002", user.pincode)
        assertEquals("Asha Menon", preference.getName())
    }

    @Test
    fun editChecksReportTheFirstBadField() {
        val activity = openProfile()
        // Each submit makes only one field bad, and the error must land on that field. A
        // five-digit phone and a four-digit pincode are rejected, while ten and six digits pass.
        // The screen must never finish.
        submit(activity, "", "9876543210", "Kochi", "682001")
        assertEquals(string(R.string.invalid_name), activity.field(R.id.name).error)
        submit(activity, "Asha", "98765", "Kochi", "682001")
        assertEquals(string(R.string.invalid_phonenumber), activity.field(R.id.phoneNumber).error)
        submit(activity, "Asha", "9876543210", "", "682001")
        assertEquals(string(R.string.invalid_address), activity.field(R.id.address).error)
        submit(activity, "Asha", "9876543210", "Kochi", "6820")
        assertEquals(string(R.string.invalid_pincode), activity.field(R.id.pincode).error)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun cameraPhotoIsCroppedAndUploadedThoughTheScreenWasRecreatedMeanwhile() {
        logIn()
        // Built with a controller rather than start, so the same activity can be recreated later.
        val controller = Robolectric.buildActivity(ProfileActivity::class.java).setup()
        // Both permissions are granted up front, so the tap is expected to lead straight to the
        // camera intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        controller.get().findViewById<View>(R.id.profileImage).performClick()
        // Item 0 of the picker dialog leads to the camera intent asserted below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)

        val camera = shadowOf(controller.get()).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // Exactly one file must exist in the app's external Pictures folder for the camera to
        // write. The test fills it with three bytes to stand for the photo.
        val photo = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!!.single()
        photo.writeBytes(byteArrayOf(1, 2, 3))
        // The activity is recreated before the camera result arrives, to check that the photo's
        // path carries over to the new instance.
        val activity = controller.recreate().get()
        shadowOf(activity).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null)

        val crop = shadowOf(activity).nextStartedActivityForResult
        // The crop request must read that same photo file. Its EXTRA_OUTPUT file is filled with
        // different bytes, so the upload can be told apart from the raw photo.
        assertEquals(photo.path, crop.intent.data!!.path)
        val cropped = File(crop.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!)
        cropped.writeBytes(byteArrayOf(4, 5, 6))
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, Intent())

        submit(activity, "Asha", "9876543210", "Kochi", "682001")
        waitUntil { activity.isFinishing }
        // Only the cropped bytes may be uploaded, and the stored image name must end with the
        // cropped file's name.
        assertArrayEquals(byteArrayOf(4, 5, 6), server.uploads.values.single().bytes)
        assertTrue(preference.getUserImage()!!.endsWith(cropped.name))
    }

    @Test
    fun aGalleryImageThatTheProviderCannotNameStartsNoCrop() {
        Robolectric.setupContentProvider(NamelessGallery::class.java, "gallery")
        val activity = openProfile()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.findViewById<View>(R.id.profileImage).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        val gallery = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://gallery/1")))
        // When the picked image's name cannot be read, no crop activity may be started.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    /** A gallery whose provider finds no row for the picked image. */
    class NamelessGallery : ContentProvider() {
        override fun onCreate() = true
        /**
         * Returns a cursor that has a display-name column but no rows.
         */
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME))
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    @Test
    fun skipIsOfferedOnlyAfterRegistration() {
        logIn()
        val afterRegistration = start(ProfileActivity::class.java,
            Intent(app, ProfileActivity::class.java).putExtra("intent_source", "registration"))
        val menu = menuOf(afterRegistration)
        // Setting intent_source to "registration" makes skip visible, and choosing it finishes the
        // screen. A plain start keeps skip hidden.
        assertTrue(menu.findItem(R.id.skip_profile).isVisible)
        afterRegistration.onOptionsItemSelected(menu.findItem(R.id.skip_profile))
        assertTrue(afterRegistration.isFinishing)
        assertFalse(menuOf(start(ProfileActivity::class.java)).findItem(R.id.skip_profile).isVisible)
    }
}
