/*
 * start must run before a test touches app code, because it replaces the default event bus and
 * WorkManager that the app looks up. The caller keeps the server it returns and hands it to stop.
 * await and the dialog helpers poll while draining the main looper, so work posted back from other
 * threads gets a chance to run.
 */
package br.com.brisatia.ubookapp.ui

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.PlayerUtil
import com.brisatia.core.Backend
import com.google.firebase.sessions.SessionsActivityLifecycleCallbacks
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.BackendServer

/** What the screen tests share: the app's start against the backend stand-in, waiting for the main looper, laying out a list. */
object Screens {

    /** Test WorkManager, no Firebase sessions client, a fresh event bus, and the backend stand-in started. */
    fun start(): BackendServer {
        // Firebase sessions' client reaches its service through a binder that Robolectric leaves
        // null, and the first lifecycle message it sends then ends the run (Crashlytics exits)
        SessionsActivityLifecycleCallbacks.lifecycleClient = null
        // A fresh default event bus: screens an earlier test left started are still registered on
        // the old one and would take this test's (sticky) events
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // With SynchronousExecutor, work released by the test driver runs on the calling thread,
        // so a test sees its effects as soon as the driver call returns.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            ApplicationProvider.getApplicationContext(),
            Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        // The caller owns the returned server and must stop it, through stop or directly.
        return Backend.start()
    }

    /** Ends what a test left playing and stops the backend stand-in. */
    fun stop(server: BackendServer) {
        PlayerUtil.terminate()
        // Drains the main looper after terminate and before the server stops.
        shadowOf(Looper.getMainLooper()).idle()
        server.stop()
    }

    /** Runs the main looper until the condition holds (work on the IO threads comes back to it). */
    fun await(condition: () -> Boolean) {
        // Waits at most 10 seconds, sleeping 10 ms and idling the looper each round. The condition
        // is checked once more for the assertion, so one that is met at the last moment still
        // passes.
        val deadline = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue("timed out", condition())
    }

    /** The list measured and laid out on a phone-sized screen, so that its rows exist. */
    fun laidOut(list: RecyclerView): RecyclerView {
        // A RecyclerView creates rows only during layout, so measuring and laying it out at
        // exactly 1080 x 4000 pixels creates the rows that fit in that height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return list
    }

    /** The app's message dialog on top (DialogBuilder's, not the progress one), once it shows. */
    fun messageDialog(): Dialog {
        // Accepts the latest dialog only when it is showing and has no dialog_progress_bar view,
        // which tells a message dialog apart from the progress dialog; any older dialog behind it
        // is never considered.
        await { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(R.id.dialog_progress_bar) == null } == true }
        // Reads the latest dialog again; it is the one the wait accepted unless another dialog
        // opened in the meantime.
        return ShadowDialog.getLatestDialog()
    }

    /** The text of a view (title, message) of the app's message dialog on top. */
    fun dialogText(id: Int): String = messageDialog().findViewById<TextView>(id).text.toString()
}
