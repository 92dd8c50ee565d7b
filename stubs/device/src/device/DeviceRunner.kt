/*
 * The device stand-in: it plays the part of the phone for the start command (./run.sh). It boots
 * the app from its manifest under Robolectric, launches the launcher activity, keeps the stack of
 * activities the app starts and finishes, starts and stops the services the app starts (and runs
 * the work it hands to JobIntentServices), moves the clock with the time that passes (audio plays
 * in that time), follows a steps file, and prints the visible screen as text after each step. It is
 * not part of the app.
 *
 * Steps, one a line ('#' starts a comment):
 *   tap <view id name or text>      type <view id name or text> = <value>
 *   back      wait <milliseconds>      print      screenshot <file.png>
 *   scroll <view id name>  (down by its height)      press <view id name or text>  (a long press)
 *   link <uri>  (the phone opening a tapped link)      search <field>  (the keyboard's search key)
 * tap prefers a clickable view or node of that text, and takes a checkbox by the text beside it;
 * back closes a dialog on top first. A web view on the screen prints its page: the URL that it loaded,
 * or the text of the data that it was given.
 */
package device

import android.app.Activity
import android.app.Dialog
import android.app.Service
import android.app.job.JobInfo
import android.app.job.JobWorkItem
import android.content.ComponentName
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.net.ConnectivityManager
import android.media.AudioTrack
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.startup.AppInitializer
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import androidx.work.WorkManagerInitializer
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.AnnotatedString
import androidx.core.app.JobIntentService
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowJobScheduler
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowWebView
import java.io.File
import java.time.Duration
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.math.abs

/**
 * The whole session runs as one Robolectric test, so the app gets a simulated device. NATIVE
 * graphics lets views draw real pixels for screenshots. The three shadows replace job scheduling,
 * audio timing and web view posting for every object in the session.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [DeviceJobScheduler::class, DeviceAudioTrack::class, DeviceWebView::class])
class DeviceSession {
    /**
     * Activities opened so far, with the one on screen last. The bottom one is never removed, so
     * once open has run there is always a current activity.
     */
    private val stack = ArrayDeque<ActivityController<out Activity>>()
    /**
     * Before the first open this throws NoSuchElementException, because last() of an empty
     * ArrayDeque fails.
     */
    private val current get() = stack.last().get()
    /**
     * Running services are keyed by class name, so a second start of the same service reuses its
     * controller and only delivers a new command.
     */
    private val services = mutableMapOf<String, ServiceController<out Service>>()
    /**
     * It is incremented before each command, so the first command gets 1, then 2 and 3, and it is
     * never reset.
     */
    private var startId = 0
    private val application get() = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
    /**
     * ViewPager.LayoutParams does not expose the page's position, so onScreen reads the field by
     * reflection.
     */
    private val pagePosition = ViewPager.LayoutParams::class.java.getDeclaredField("position").apply { isAccessible = true }

    @Test
    fun run() {
        // A background thread's crash is printed, not the end of the session: Robolectric does not bind
        // the services the app binds to (Firebase sessions), which then fail on their threads
        Thread.setDefaultUncaughtExceptionHandler { thread, error -> System.err.println("crash in ${thread.name}: $error") }
        // A missing or empty device.steps property gives no steps, and the session then only
        // prints the start screen.
        val steps = System.getProperty("device.steps")?.takeIf { it.isNotEmpty() }?.let { File(it).readLines() } ?: emptyList()
        // The manifest path is relative, so the session must start in the module folder. The name
        // comes from the first activity element that has the LAUNCHER category before a closing
        // activity tag.
        val launcher = Regex("""<activity[^>]*android:name="([^"]+)"[^>]*>(?:(?!</activity>).)*android\.intent\.category\.LAUNCHER""", RegexOption.DOT_MATCHES_ALL)
            .find(File("src/main/AndroidManifest.xml").readText())?.groupValues?.get(1) ?: error("no launcher activity in the manifest")
        // A name that starts with a dot is relative to the app's package and gets the package
        // prefixed, so ".MainActivity" becomes the package name followed by ".MainActivity".
        val name = if (launcher.startsWith(".")) "br.com.brisatia.ubookapp$launcher" else launcher
        // What the platform does at an app's start through the manifest's androidx.startup provider,
        // which Robolectric does not run
        AppInitializer.getInstance(ApplicationProvider.getApplicationContext()).initializeComponent(WorkManagerInitializer::class.java)
        // The phone is on Wi-Fi
        val connectivity = ApplicationProvider.getApplicationContext<android.app.Application>().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
        // The launcher activity is opened by explicit class name, so it starts without intent
        // resolution.
        open(Intent(Intent.ACTION_MAIN).setClassName("br.com.brisatia.ubookapp", name))
        settle(500)
        printScreen("start")
        // Only lines that start with # are comments; a # later in a line stays part of the step.
        for (line in steps.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            // The line is split at the first space only, so the argument keeps its spaces, and a
            // line without a space gets "". For example, "type Title = two words" gives the
            // command type and the argument "Title = two words". That argument then gives the
            // target Title and the value "two words".
            val (command, argument) = line.split(" ", limit = 2).let { it[0] to it.getOrElse(1) { "" }.trim() }
            // A step that finds nothing throws, for example scroll or press with no such view or
            // wait with a non-number. The exception fails the test, so the runner exits with code
            // 1. For back, onBackPressed returns Unit, so the elvis chain goes on only when no
            // dialog shows.
            when (command) {
                "tap" -> tap(argument)
                "type" -> argument.split("=", limit = 2).let { type(it[0].trim(), it.getOrElse(1) { "" }.trim()) }
                "back" -> dialog()?.onBackPressed()
                    ?: (current as? androidx.activity.ComponentActivity)?.onBackPressedDispatcher?.onBackPressed() ?: current.onBackPressed()
                "wait" -> settle(argument.toLong())
                "scroll" -> views().first { idName(it) == argument }.let { it.scrollBy(0, it.height) }
                "press" -> views(argument).first().performLongClick()
                "link" -> Intent(Intent.ACTION_VIEW, Uri.parse(argument)).let { intent ->
                    val activity = current.packageManager.resolveActivity(intent, 0)?.activityInfo ?: error("no activity for the link: $argument")
                    // The link is resolved through the package manager and then opened as an
                    // explicit intent, because open needs a component name.
                    open(intent.setClassName(activity.packageName, activity.name))
                }
                "search" -> (field(argument) ?: error("no field: $argument")).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
                "print" -> {}
                "screenshot" -> screenshot(argument)
                else -> error("unknown step: $line")
            }
            // Each step gets 300 ms of looper time and clock for its effects before the screen is
            // printed under the step's own text.
            settle(300)
            printScreen(line)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent) {
        // The !! means only explicit intents can be opened; settle skips started activities that
        // have no component.
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() runs create, start, postCreate, resume and visible, so the activity is already
        // on screen when it is pushed.
        stack.addLast(Robolectric.buildActivity(type, intent).setup())
    }

    /**
     * Runs the main looper for a while, the clock moving with the time that passes (background work
     * goes on meanwhile), and follows the activities and services started and finished.
     */
    private fun settle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        var last = System.currentTimeMillis()
        // The loop sleeps in 20 ms slices, so settle(300) runs about 15 of them. The do-while
        // makes even settle(0) run one slice.
        do {
            Thread.sleep(20)
            val now = System.currentTimeMillis()
            // The looper advances by the wall-clock time since the last slice, so the simulated
            // clock keeps pace with real time, and delayed posts run once they are due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last))
            last = now
            // All started so far, in the order started (Robolectric gives the last one first)
            generateSequence { shadowOf(current).nextStartedActivity }.toList().asReversed().forEach { if (it.component != null) open(it) }
            // Finished activities are taken off the top and driven through pause, stop and
            // destroy. The bottom activity stays even when it is finishing.
            while (stack.size > 1 && current.isFinishing) stack.removeLast().pause().stop().destroy()
            followServices()
        } while (System.currentTimeMillis() < end)
    }

    /** Starts the services the app started (a command each), stops those stopped, and runs the work enqueued for JobIntentServices. */
    @Suppress("UNCHECKED_CAST")
    private fun followServices() {
        // Each call of nextStartedService takes one intent off the list, and the null it returns
        // when none is left ends the sequence.
        generateSequence { application.nextStartedService }.forEach { intent ->
            val name = intent.component?.className ?: return@forEach
            // A service seen for the first time is built and created with its first intent. Every
            // start, the first one included, then delivers its intent to onStartCommand with flags
            // 0 and the next start id.
            services.getOrPut(name) { Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create() }.withIntent(intent).startCommand(0, ++startId)
        }
        // A stopService call destroys a running service; a stop for an unknown or already removed
        // service is ignored.
        generateSequence { application.nextStoppedService }.forEach { intent -> services.remove(intent.component?.className)?.destroy() }
        // The also returns the flag as well, so removeAll drops exactly the services that called
        // stopSelf after destroying them.
        services.entries.removeAll { (_, service) -> shadowOf(service.get()).isStoppedBySelf.also { if (it) service.destroy() } }
        // Each piece of enqueued work gets a freshly built and created service instance, separate
        // from the ones in services.
        generateSequence { DeviceJobScheduler.work.poll() }.forEach { (component, intent) ->
            val service = Robolectric.buildService(Class.forName(component.className) as Class<Service>, intent).create()
            // onHandleWork is protected and abstract in JobIntentService, so it is looked up there
            // and made accessible. invoke then runs the subclass's override.
            val handleWork = JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }
            // The work runs on its own thread. The destroy is posted to the main looper, so it
            // happens during a later settle. If onHandleWork throws, the handler set in run prints
            // the error and no destroy is posted.
            Thread {
                handleWork.invoke(service.get(), intent)
                Handler(Looper.getMainLooper()).post { service.destroy() }
            }.start()
        }
    }

    /** The activity's window, and the dialog on top of it when one shows. */
    private fun views(): List<View> = listOfNotNull(current.window.decorView, dialog()?.window?.decorView).flatMap { views(it) }

    /** The dialog the current activity shows, if any. */
    private fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { dialog ->
        dialog.isShowing && generateSequence(dialog.context) { (it as? ContextWrapper)?.baseContext }.any { it === current }
    }

    /** The visible views of that id name, text or description. */
    private fun views(target: String): List<View> =
        views().filter { idName(it) == target || (it as? TextView)?.text?.toString() == target || it.contentDescription == target }

    /**
     * An invisible or gone view is skipped along with its whole subtree. The order is parent
     * first, then children in index order.
     */
    private fun views(view: View): List<View> =
        if (view.visibility != View.VISIBLE) emptyList()
        else listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /**
     * A view with no id, or with a zero top byte (an id made at run time), gives "". An id such as
     * 0x7f0a0012 has top byte 0x7f and is looked up, and a lookup that throws also gives "".
     */
    private fun idName(view: View) = if (view.id == View.NO_ID || view.id ushr 24 == 0) "" else runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault("")

    /**
     * Compose content is reached through views that implement RootForTest. The merged tree folds a
     * button's texts into the button node, while the unmerged tree keeps each text in its own
     * node.
     */
    private fun nodes(merged: Boolean = false): List<SemanticsNode> = views().filterIsInstance<RootForTest>()
        .flatMap { all(if (merged) it.semanticsOwner.rootSemanticsNode else it.semanticsOwner.unmergedRootSemanticsNode) }

    /**
     * The order is pre-order: a node, then each child's subtree in turn.
     */
    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    /**
     * The target must equal one of these whole strings, because tap and type test list membership,
     * so a partial text never matches.
     */
    private fun label(node: SemanticsNode) = listOfNotNull(
        node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" "),
        node.config.getOrNull(SemanticsProperties.EditableText)?.text,
        node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" "),
        node.config.getOrNull(SemanticsProperties.TestTag)
    ).filter { it.isNotEmpty() }

    /**
     * A clickable view or node of that text first (a button over a title), then one inside a clickable
     * parent, then a clickable node beside it (a checkbox by its label).
     */
    private fun tap(target: String) {
        val views = views(target)
        val nodes = nodes().filter { target in label(it) }
        val clickableNode = { node: SemanticsNode -> SemanticsActions.OnClick in node.config }
        // A view counts when its text, id name or description equals the target. The first
        // clickable one is clicked and the search ends.
        views.firstOrNull { it.isClickable }?.let { it.performClick(); return }
        // A button's text is merged into the button's node
        nodes(merged = true).firstOrNull { clickableNode(it) && target in label(it) }?.let { it.config[SemanticsActions.OnClick].action?.invoke(); return }
        // Otherwise the first matching view's nearest clickable ancestor, or the view itself, is
        // clicked. So a matching view always wins over unmerged Compose nodes.
        views.firstOrNull()?.let { (generateSequence(it) { v -> v.parent as? View }.firstOrNull { v -> v.isClickable } ?: it).performClick(); return }
        // From here on only Compose nodes remain, and when none matched the session ends.
        if (nodes.isEmpty()) error("nothing to tap: $target")
        // The first choice is a toggleable sibling of a matching text node, taking the one whose
        // vertical centre is nearest. For example, a label centred at y=200 with boxes at 180 and
        // 260 picks the box at 180. Otherwise the nearest clickable ancestor-or-self of a matching
        // node is used.
        val clickable = nodes.firstNotNullOfOrNull { text ->
            text.parent?.children?.filter { SemanticsProperties.ToggleableState in it.config }?.minByOrNull { abs(it.boundsInRoot.center.y - text.boundsInRoot.center.y) }
        } ?: nodes.firstNotNullOfOrNull { generateSequence(it) { n -> n.parent }.firstOrNull(clickableNode) } ?: error("not clickable: $target")
        // The lookup with config[...] throws if the chosen node carries no OnClick action.
        clickable.config[SemanticsActions.OnClick].action?.invoke()
    }

    private fun type(target: String, value: String) {
        // An EditText found by id name or hint takes the value directly. Otherwise a Compose node
        // that carries the label and accepts SetText is used. Failing that, the nearest SetText
        // ancestor of a node with that label is used.
        field(target)?.let { it.setText(value); return }
        val node = nodes().firstOrNull { target in label(it) && SemanticsActions.SetText in it.config }
            ?: nodes().firstOrNull { target in label(it) }?.let { generateSequence(it) { n -> n.parent }.firstOrNull { n -> SemanticsActions.SetText in n.config } }
            ?: error("no field: $target")
        // The value is wrapped in an AnnotatedString because that is the argument type of the
        // SetText action.
        node.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(value))
    }

    /**
     * A field matches by id name or hint, never by its current text, so an empty field is found by
     * its placeholder; the search step uses this too.
     */
    private fun field(target: String) = views().filterIsInstance<EditText>().firstOrNull { idName(it) == target || it.hint?.toString() == target }

    /** A web view's page: the text of the data it was given (no head, style or tags), else the URL it loaded. */
    private fun page(view: WebView) = shadowOf(view).let { web -> (web.lastLoadDataWithBaseURL?.data ?: web.lastLoadData?.data)
        ?.replace(Regex("(?s)<(head|style|script)[^>]*>.*?</\\1>"), " ")?.replace(Regex("<[^>]*>"), " ")?.replace(Regex("\\s+"), " ")?.trim() ?: web.lastLoadedUrl }

    /** Not a page of a view pager other than the one it shows (the pages stand side by side). */
    private fun onScreen(view: View) = generateSequence(view) { it.parent as? View }.none { page ->
        (page.parent as? ViewPager)?.let { pager -> pagePosition.get(page.layoutParams) != pager.currentItem } ?: false
    }

    private fun screenshot(path: String) {
        val root = current.window.decorView
        // createBitmap throws for a zero size, so a view not yet laid out is drawn into a 1-pixel
        // image instead.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        // Only the activity's window is drawn, so a dialog on top of it does not appear in the
        // picture.
        root.draw(android.graphics.Canvas(bitmap))
        // PNG is lossless, so the quality of 100 has no effect. The path is relative to the
        // working directory, and an existing file is overwritten.
        File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun printScreen(step: String) {
        println("==== $step :: ${current.javaClass.simpleName}")
        // Only the first matching case prints for each view, in the depth-first order of views().
        for (view in views()) {
            val id = idName(view).let { if (it.isEmpty()) "" else "#$it " }
            when {
                // An empty field prints its hint, or nothing when it has no hint.
                view is EditText -> println("  [field] $id${view.text.ifEmpty { view.hint ?: "" }}")
                // A web view on a pager page that is not shown falls through to the later cases.
                view is WebView && onScreen(view) -> println("  [web] $id${page(view)}")
                view is TextView && view.text.isNotEmpty() -> println("  ${if (view.isClickable) "[button] " else ""}$id${view.text}")
                view.contentDescription?.isNotEmpty() == true && view.isClickable -> println("  [button] $id${view.contentDescription}")
                // A picture to tap (a radio channel, a toolbar's back arrow): the ids of what it shows, else its kind
                view.isClickable && view !is TextView && views(view).none { it is TextView || it.contentDescription?.isNotEmpty() == true } ->
                    println("  [button] " + views(view).map(::idName).filter { it.isNotEmpty() }.joinToString(" ") { "#$it" }.ifEmpty { "(${view.javaClass.simpleName})" })
            }
        }
        for (node in nodes()) {
            // A toggleable node prints its own line before its label: x for On, and a blank for
            // both Off and Indeterminate.
            node.config.getOrNull(SemanticsProperties.ToggleableState)?.let { println("  [checkbox] ${if (it == ToggleableState.On) "x" else " "}") }
            // Only the first label is printed (text, then editable text, description and tag); a
            // node with no label prints nothing more.
            val text = label(node).firstOrNull() ?: continue
            val kind = when {
                // SetText is tested first, so a clickable field is still printed as a field.
                SemanticsActions.SetText in node.config -> "[field] "
                // In the unmerged tree a button's text sits in a child node, so the parent's Role
                // decides that the text is printed as a button.
                SemanticsActions.OnClick in node.config || node.parent?.config?.getOrNull(SemanticsProperties.Role) == Role.Button -> "[button] "
                else -> ""
            }
            println("  $kind$text")
        }
    }
}

/** The platform's job scheduler, keeping the work that JobIntentService.enqueueWork hands it for the device to run. */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
class DeviceJobScheduler : ShadowJobScheduler.ShadowJobSchedulerImpl() {
    /**
     * The job's service component is queued with the work's intent for followServices. Then
     * Robolectric's scheduler records the job and returns its result as usual.
     */
    @Implementation
    override fun enqueue(job: JobInfo, work: JobWorkItem): Int {
        DeviceJobScheduler.work.add(job.service to work.intent)
        return super.enqueue(job, work)
    }

    companion object {
        /**
         * enqueue may run on any thread while the session thread polls, so the queue must be
         * concurrent.
         */
        val work = ConcurrentLinkedQueue<Pair<ComponentName, Intent>>()
    }
}

/** The phone's speaker: an audio track plays what it is given in real time (Robolectric's plays it all at once). */
@Implements(AudioTrack::class)
class DeviceAudioTrack : ShadowAudioTrack() {
    /**
     * The shadowed AudioTrack, injected by Robolectric; its sample rate turns played time into
     * frames.
     */
    @RealObject
    private lateinit var track: AudioTrack
    /**
     * This counts the milliseconds played in finished runs since the last flush. playingSince is
     * the uptime when the current run began, or -1 while paused or stopped.
     */
    private var playedMillis = 0L
    private var playingSince = -1L

    @Implementation
    protected fun native_start() {
        // uptimeMillis moves only when settle idles the looper, so playback advances with the
        // session's clock.
        playingSince = SystemClock.uptimeMillis()
    }

    @Implementation
    protected fun native_pause() = hold()

    @Implementation
    protected fun native_stop() = hold()

    private fun hold() {
        // Only the run that just ended is added; a second pause or stop in a row adds nothing,
        // because playingSince is already -1.
        if (playingSince >= 0) playedMillis += SystemClock.uptimeMillis() - playingSince
        playingSince = -1
    }

    @Implementation
    override fun flush() {
        super.flush()
        // Time played in finished runs is dropped together with the written data.
        playedMillis = 0
    }

    @Implementation
    override fun getPlaybackHeadPosition(): Int {
        val millis = playedMillis + if (playingSince >= 0) SystemClock.uptimeMillis() - playingSince else 0
        // Robolectric's own position counts everything written as played, so it caps the result.
        // For example, at 44100 Hz, 500 ms of play gives 22050 frames, unless fewer frames were
        // written.
        return minOf(super.getPlaybackHeadPosition().toLong(), millis * track.sampleRate / 1000).toInt()
    }
}

/** The phone's web view: a page posted to (postUrl) is loaded as any URL, so the screen shows which. */
@Implements(WebView::class)
class DeviceWebView : ShadowWebView() {
    /**
     * The post body is dropped; loadUrl records the URL, so the page prints as that URL.
     */
    @Implementation
    protected fun postUrl(url: String, postData: ByteArray) = loadUrl(url)
}

/** Entry point of ./run.sh: runs one device session and reports its failure, if any. */
object DeviceRunner {
    @JvmStatic
    fun main(args: Array<String>) {
        // JUnitCore runs the session in-process as an ordinary test, so the Robolectric runner
        // builds the simulated device around it.
        val result = JUnitCore().run(DeviceSession::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        // System.exit ends the JVM even if the app leaves non-daemon threads running, and the exit
        // code is 1 when any failure occurred.
        System.exit(if (result.wasSuccessful()) 0 else 1)
    }
}
