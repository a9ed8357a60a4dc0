/*
 * Runs one app screen in Robolectric and prints what it shows, driven by system properties rather
 * than assertions. The screens list is a stack of ActivityControllers with the current screen
 * last. Each step looks up a view by its resource name on the top screen, types into it or clicks
 * it, and lets the looper settle. After that a finished screen is popped and destroyed, and a
 * newly started one is opened on top. At the end the top screen's visible text, the latest toast
 * and any showing dialog are printed.
 */
package com.renladex.brokart

import android.app.Activity
import android.content.Intent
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Starts the app in Robolectric, its host here, against the running backend (brokart.api.url,
 * by default the stub backend on localhost:8080) and prints what the screen shows. Not a test:
 * surefire runs it only when asked with -Dtest=LaunchApp (see README).
 * -Dbrokart.activity=<class> starts another screen; -Dbrokart.steps="type:<view id>=<text>;click:<view id>"
 * acts on the screen step by step, following each screen that a step opens or closes.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {

    @Test
    fun launch() {
        val name = System.getProperty("brokart.activity") ?: VerifyEntryCodeActivity::class.java.name
        val screens = arrayListOf(open(Intent().setClassName("com.renladex.brokart", name)))
        for (step in System.getProperty("brokart.steps", "").split(';').filter { it.isNotBlank() }) {
            // Each step must contain ':'. The verb "type" sets text from after '=', and any other
            // verb clicks the view, as in "click:entryCodeSubmit".
            val (verb, argument) = step.trim().split(':', limit = 2)
            val activity = screens.last().get()
            val target = argument.substringBefore('=')
            // The view is found by its id resource name in the app's package, so step targets use
            // layout id names, not numbers.
            val view = activity.findViewById<View>(activity.resources.getIdentifier(target, "id", activity.packageName))
            if (verb == "type") (view as EditText).setText(argument.substringAfter('=')) else view.performClick()
            settle()
            val started = shadowOf(activity).nextStartedActivity
            // A finished screen is popped and destroyed; otherwise a started screen sends the
            // current one to the stopped state. A started screen is then pushed. If none started,
            // the screen now on top is restarted and resumed, as Android brings back the screen
            // below.
            if (activity.isFinishing) screens.removeAt(screens.size - 1).pause().stop().destroy()
            else if (started != null) screens.last().pause().stop()
            if (started != null) screens += open(started)
            else if (activity.isFinishing && screens.isNotEmpty()) screens.last().restart().resume().also { settle() }
        }
        val activity = screens.last().get()
        println("== ${activity.javaClass.simpleName}: ${activity.title}")
        printView(activity.window.decorView, "")
        ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { printView(it.window!!.decorView, "dialog: ") }
    }

    private fun open(intent: Intent): ActivityController<Activity> {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() runs create, start and resume, and settle() then gives replies time to arrive
        // before the next step acts.
        return Robolectric.buildActivity(type, intent).setup().also { settle() }
    }

    /**
     * Unlike AppTest.waitUntil, this has no condition to wait for, so it runs the main looper for
     * a fixed three seconds.
     */
    private fun settle() {
        val end = System.currentTimeMillis() + 3000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun printView(view: View, indent: String) {
        // Returns early for a view that is not visible, so none of its children is printed either.
        if (view.visibility != View.VISIBLE) return
        // Empty edit texts are printed too, showing their hint in parentheses.
        if (view is TextView && (view.text.isNotEmpty() || view is EditText))
            println("$indent${view.javaClass.simpleName}: ${view.text.ifEmpty { "(" + view.hint + ")" }}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printView(view.getChildAt(i), "$indent  ")
    }
}
