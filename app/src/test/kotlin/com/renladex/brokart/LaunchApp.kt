package com.renladex.brokart

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.renladex.brokart.ui.entryCode.VerifyEntryCodeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Starts the app in Robolectric, its host here, against the running backend (brokart.api.url,
 * by default the stub backend on localhost:8080) and prints what the screen shows. Not a test:
 * surefire runs it only when asked with -Dtest=LaunchApp (see README).
 * -Dbrokart.activity=<class> starts another screen; -Dbrokart.entry_code=<code> types a code on
 * the entry-code screen and submits it.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {

    @Test
    fun launch() {
        val name = System.getProperty("brokart.activity") ?: VerifyEntryCodeActivity::class.java.name
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>).setup().get()
        val code = System.getProperty("brokart.entry_code")
        if (code != null) {
            activity.findViewById<EditText>(R.id.entry_code_view).setText(code)
            activity.findViewById<View>(R.id.entryCodeSubmit).performClick()
        }
        settle()
        println("== ${activity.javaClass.simpleName}: ${activity.title}")
        printView(activity.window.decorView, "")
        ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
    }

    private fun settle() {
        val end = System.currentTimeMillis() + 3000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun printView(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && (view.text.isNotEmpty() || view is EditText))
            println("$indent${view.javaClass.simpleName}: ${view.text.ifEmpty { "(" + view.hint + ")" }}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printView(view.getChildAt(i), "$indent  ")
    }
}
