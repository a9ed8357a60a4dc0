package com.renladex.brokart

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.renladex.brokart.ui.home.HomeActivity
import com.renladex.brokart.stub.StubServer
import com.renladex.brokart.utils.AppPreference
import com.renladex.brokart.webservice.ApiClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Each test starts its own stub backend in-process and points the app at it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    lateinit var server: StubServer
    val app get() = RuntimeEnvironment.getApplication()
    val preference get() = AppPreference(app)

    /** What escaped a coroutine on the main thread; on a device it would end the app. */
    private var crash: Throwable? = null

    @Before
    fun startServer() {
        server = StubServer(0).start()
        ApiClient.baseUrl = server.url
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crash = e }
    }

    @After
    fun stopServer() {
        server.stop()
        crash?.let { throw it }
    }

    /** Runs the main looper until [condition] holds, while replies arrive on OkHttp's threads. */
    fun waitUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Signs in the seeded, verified user "1" as LoginPresenter would. */
    fun logIn() {
        preference.setUserId("1")
        preference.setName("Test User")
        preference.setPhoneNumber("9876543210")
        preference.setPhoneVerified(1)
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent = Intent(app, type)): T =
        Robolectric.buildActivity(type, intent).setup().get()

    fun string(id: Int, vararg args: Any): String = app.getString(id, *args)

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** The message of the newest dialog, once one shows. */
    fun dialogMessage(): String {
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
    }

    fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    fun assertStarted(activity: Activity, type: Class<*>): Intent {
        val intent = nextStarted(activity)!!
        assertEquals(type.name, intent.component!!.className)
        return intent
    }

    /** Home with the More tab selected, where the account screens begin. */
    fun openMore(): HomeActivity {
        val home = start(HomeActivity::class.java)
        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_more
        shadowOf(Looper.getMainLooper()).idle()
        return home
    }

    /** Taps a row of the More tab and starts the screen that it opens. */
    fun <T : Activity> fromMore(rowId: Int, type: Class<T>): T {
        val home = openMore()
        home.findViewById<View>(rowId).performClick()
        return start(type, assertStarted(home, type))
    }

    /** Lays the list out and returns the row at [position]. */
    fun row(list: RecyclerView, position: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun offline() = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
}
