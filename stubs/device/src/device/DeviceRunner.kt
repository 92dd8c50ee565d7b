/*
 * The device stand-in: it plays the part of the phone for the start command (./run.sh). It boots
 * the app from its manifest under Robolectric, launches the launcher activity, keeps the stack of
 * activities the app starts and finishes, follows a steps file, and prints the visible screen as
 * text after each step. It is not part of the app.
 *
 * Steps, one a line ('#' starts a comment):
 *   tap <view id name or text>      type <view id name or text> = <value>
 *   back      wait <milliseconds>      print      screenshot <file.png>
 *   scroll <view id name>  (down by its height)
 */
package device

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.startup.AppInitializer
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManagerInitializer
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DeviceSession {
    private val stack = ArrayDeque<ActivityController<out Activity>>()
    private val current get() = stack.last().get()

    @Test
    fun run() {
        // A background thread's crash is printed, not the end of the session: Robolectric does not bind
        // the services the app binds to (Firebase sessions), which then fail on their threads
        Thread.setDefaultUncaughtExceptionHandler { thread, error -> System.err.println("crash in ${thread.name}: $error") }
        val steps = System.getProperty("device.steps")?.takeIf { it.isNotEmpty() }?.let { File(it).readLines() } ?: emptyList()
        val launcher = Regex("""<activity[^>]*android:name="([^"]+)"[^>]*>(?:(?!</activity>).)*android\.intent\.category\.LAUNCHER""", RegexOption.DOT_MATCHES_ALL)
            .find(File("src/main/AndroidManifest.xml").readText())?.groupValues?.get(1) ?: error("no launcher activity in the manifest")
        val name = if (launcher.startsWith(".")) "br.com.brisatia.ubookapp$launcher" else launcher
        // What the platform does at an app's start through the manifest's androidx.startup provider,
        // which Robolectric does not run
        AppInitializer.getInstance(ApplicationProvider.getApplicationContext()).initializeComponent(WorkManagerInitializer::class.java)
        open(Intent(Intent.ACTION_MAIN).setClassName("br.com.brisatia.ubookapp", name))
        settle(500)
        printScreen("start")
        for (line in steps.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            val (command, argument) = line.split(" ", limit = 2).let { it[0] to it.getOrElse(1) { "" }.trim() }
            when (command) {
                "tap" -> tap(argument)
                "type" -> argument.split("=", limit = 2).let { type(it[0].trim(), it.getOrElse(1) { "" }.trim()) }
                "back" -> (current as? androidx.activity.ComponentActivity)?.onBackPressedDispatcher?.onBackPressed() ?: current.onBackPressed()
                "wait" -> settle(argument.toLong())
                "scroll" -> views().first { idName(it) == argument }.let { it.scrollBy(0, it.height) }
                "print" -> {}
                "screenshot" -> screenshot(argument)
                else -> error("unknown step: $line")
            }
            settle(300)
            printScreen(line)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent) {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        stack.addLast(Robolectric.buildActivity(type, intent).setup())
    }

    /** Runs the main looper for a while (background work finishes meanwhile) and follows the activities started and finished. */
    private fun settle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        do {
            ShadowLooper.idleMainLooper()
            shadowOf(current).nextStartedActivity?.let { if (it.component != null) open(it) }
            while (stack.size > 1 && current.isFinishing) stack.removeLast().pause().stop().destroy()
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
    }

    /** The activity's window, and the dialog on top of it when one shows. */
    private fun views(): List<View> =
        listOfNotNull(current.window.decorView, ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView).flatMap { views(it) }

    private fun views(view: View): List<View> =
        if (view.visibility != View.VISIBLE) emptyList()
        else listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    private fun idName(view: View) = if (view.id == View.NO_ID || view.id ushr 24 == 0) "" else runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault("")

    private fun nodes(): List<SemanticsNode> = views().filterIsInstance<RootForTest>().flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }

    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    private fun label(node: SemanticsNode) = listOfNotNull(
        node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" "),
        node.config.getOrNull(SemanticsProperties.EditableText)?.text,
        node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" "),
        node.config.getOrNull(SemanticsProperties.TestTag)
    ).filter { it.isNotEmpty() }

    private fun tap(target: String) {
        views().firstOrNull { idName(it) == target || (it as? TextView)?.text?.toString() == target || it.contentDescription == target }
            ?.let { (generateSequence(it) { v -> v.parent as? View }.firstOrNull { v -> v.isClickable } ?: it).performClick(); return }
        val node = nodes().firstOrNull { target in label(it) } ?: error("nothing to tap: $target")
        val clickable = generateSequence(node) { it.parent }.firstOrNull { SemanticsActions.OnClick in it.config } ?: error("not clickable: $target")
        clickable.config[SemanticsActions.OnClick].action?.invoke()
    }

    private fun type(target: String, value: String) {
        views().filterIsInstance<EditText>().firstOrNull { idName(it) == target || it.hint?.toString() == target }?.let { it.setText(value); return }
        val node = nodes().firstOrNull { target in label(it) && SemanticsActions.SetText in it.config }
            ?: nodes().firstOrNull { target in label(it) }?.let { generateSequence(it) { n -> n.parent }.firstOrNull { n -> SemanticsActions.SetText in n.config } }
            ?: error("no field: $target")
        node.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(value))
    }

    private fun screenshot(path: String) {
        val root = current.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(bitmap))
        File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun printScreen(step: String) {
        println("==== $step :: ${current.javaClass.simpleName}")
        for (view in views()) {
            val id = idName(view).let { if (it.isEmpty()) "" else "#$it " }
            when {
                view is EditText -> println("  [field] $id${view.text.ifEmpty { view.hint ?: "" }}")
                view is TextView && view.text.isNotEmpty() -> println("  ${if (view.isClickable) "[button] " else ""}$id${view.text}")
                view.contentDescription?.isNotEmpty() == true && view.isClickable -> println("  [button] $id${view.contentDescription}")
            }
        }
        for (node in nodes()) {
            val text = label(node).firstOrNull() ?: continue
            val kind = when {
                SemanticsActions.SetText in node.config -> "[field] "
                SemanticsActions.OnClick in node.config || node.parent?.config?.getOrNull(SemanticsProperties.Role) == Role.Button -> "[button] "
                else -> ""
            }
            println("  $kind$text")
        }
    }
}

/** Entry point of ./run.sh: runs one device session and reports its failure, if any. */
object DeviceRunner {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore().run(DeviceSession::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        System.exit(if (result.wasSuccessful()) 0 else 1)
    }
}
