package com.elvavia.pdfreader.ui

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.ui.articlefragment.TocView
import com.elvavia.pdfreader.ui.delegate.ReaderBonusDelegate
import com.elvavia.pdfreader.ui.delegate.ReaderDelegate
import com.google.android.material.tabs.TabLayout
import java.io.File
import java.lang.ref.WeakReference
import java.time.Duration
import kotlin.concurrent.thread
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Runs the reader screens as a user does: the reader on a file with a delegate, taps, menu items. */
internal object ReaderScreens {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * idleFor advances the main looper's clock by ms and runs what falls due; idle then drains
     * what is due now. With 0 it only drains.
     */
    fun idle(ms: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A delegate as the app writes one; it records what the reader hands it. */
    open class Delegate(val file: File) : ReaderDelegate {
        var identifier = false
        val shared = mutableListOf<Map<String, String>>()
        val urls = mutableListOf<String?>()
        var answer = com.elvavia.pdfreader.ui.delegate.HandleWith.READER
        /** The app's own RXE theme folder (its theme-style.css gives the TOC background). */
        val theme: File = File(file.parentFile, "theme").apply { mkdirs(); File(this, "theme-style.css").writeText(".natif-toc-background{background-color:#FFFFFF;}") }
        override fun themeRxe(): android.net.Uri = android.net.Uri.fromFile(theme)
        override fun fileUrl(): android.net.Uri = android.net.Uri.fromFile(file)
        override fun exitReader() {}
        override fun isIdentifierEnabled() = identifier
        override fun shared(map: Map<String, String>) { shared += map }
        /**
         * Records the URL, then returns the current answer; tests switch answer to see both
         * outcomes.
         */
        override fun handleUrl(url: String?) = answer.also { urls += url }
    }

    class Bonus : ReaderBonusDelegate {
        val opened = mutableListOf<List<Map<String, Any>>>()
        val pages = mutableListOf<List<Int>>()
        val articles = mutableListOf<String>()
        override fun openBonuses(bonuses: ArrayList<Map<String, Any>>, timeIntervalClosure: ((Long, Map<String, Any>) -> Unit)?) { opened += bonuses }
        override fun changePage(atPage: List<Int>, withChangeReadingMode: Boolean) { pages += atPage }
        override fun changeArticle(identifier: String, withChangeReadingMode: Boolean) { articles += identifier }
    }

    /**
     * Opens the reader as PdfReaderModule does: the delegate is handed over when the activity is created.
     * Unless [helpSeen] is false, the first-open help is marked as seen beforehand.
     */
    fun open(delegate: ReaderDelegate, bonus: ReaderBonusDelegate? = null, helpSeen: Boolean = true): ActivityController<ReaderActivity> {
        // commit writes synchronously, so the flag is stored before the activity reads it.
        if (helpSeen) app.getSharedPreferences("READER", 0).edit().putBoolean("READER_FIRST_OPEN", false).commit()
        // 128 is about the middle of the 0 to 255 brightness range.
        Settings.System.putInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 128) // as on a device
        val hook = object : ReaderActivityCycleLifeListener() {
            // This callback runs from within the activity's super.onCreate, so the delegates are
            // set before the rest of its creation.
            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
                (activity as? ReaderActivity)?.apply {
                    readerDelegate = WeakReference(delegate)
                    // Only set when a bonus delegate is given; otherwise the reader's own value
                    // stays.
                    bonus?.let { readerBonusDelegate = WeakReference(it) }
                }
            }
        }
        app.registerActivityLifecycleCallbacks(hook)
        val controller = Robolectric.buildActivity(ReaderActivity::class.java).setup().also { opened += it }
        // Unregistered at once so a reader opened later does not get this delegate.
        app.unregisterActivityLifecycleCallbacks(hook)
        // 600 ms is longer than the 500 ms debounce of the reader's events.
        idle(600)
        return controller
    }

    private val opened = mutableListOf<ActivityController<ReaderActivity>>()

    /** Readers left open would keep getting the PDF SDK's events in the next test. */
    fun closeAll() {
        // Controllers a test has already destroyed are skipped.
        opened.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        opened.clear()
        idle(600)
    }

    fun tab(activity: Activity, index: Int): TabLayout.Tab =
        activity.findViewById<TabLayout>(R.id.segmentControl).getTabAt(index)!!

    fun tap(activity: Activity, tab: Int) {
        tab(activity, tab).view.performClick()
        idle(600)
    }

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle(600)
    }

    fun menuItem(activity: Activity, id: Int) = activity.findViewById<Toolbar>(R.id.toolBar).menu.findItem(id)

    /** The next screen the activity started of that class (the loading screen is skipped). */
    fun started(activity: Activity, cls: Class<*>): Intent {
        val shadow = shadowOf(activity)
        // Intents are taken in order until one matches; those before it, such as the loading
        // screen, are dropped.
        while (true) {
            val intent = shadow.nextStartedActivity ?: throw AssertionError("${cls.simpleName} not started")
            if (intent.component?.className == cls.name) return intent
        }
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent): T = Robolectric.buildActivity(cls, intent).setup().get().also { idle(600) }

    /** A TOC entry tapped in the web view: its page calls the JS interface from the bridge thread. */
    fun pick(toc: TocView, entityId: String) {
        // Run on its own thread as the web view's bridge does; the main looper is idled meanwhile,
        // so work the thread posts to it can run instead of waiting forever.
        val bridge = thread { toc.onLinkClicked("entity://$entityId") }
        while (bridge.isAlive) { idle(); Thread.sleep(5) }
        idle(600)
    }

    /** A finger on the reader's page: a tap, or with [dx] a fling (to the left: the next page). */
    fun touch(reader: Activity, dx: Float = 0f, y: Float = reader.window.decorView.height / 3f) {
        val t = SystemClock.uptimeMillis()
        // The gesture is centred: with dx = -200 on a 1080-wide window it runs from x 640 to x
        // 440.
        val x = reader.window.decorView.width / 2f - dx / 2
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // The move is sent only for a fling; 200 px over 20 ms gives the speed.
        if (dx != 0f) reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0))
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y, 0))
        idle(1000)
    }

    /**
     * A 200 px fling to the left.
     */
    fun nextPage(reader: Activity) = touch(reader, -200f)

    fun tapItem(list: RecyclerView, position: Int) {
        val item = list.layoutManager!!.findViewByPosition(position)!!
        // The item's centre in the list's coordinates.
        val x = item.left + item.width / 2f
        val y = item.top + item.height / 2f
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        // Up 50 ms after down, far below the long-press timeout, so it counts as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0))
        idle(600)
    }

    /** A PDF of 200 x 300 pages, each with its line of text; a link to [link] over the first page's text. */
    fun textPdf(file: File, vararg lines: String, link: String? = null): File = PDDocument().use { doc ->
        lines.forEach { line ->
            val page = PDPage(PDRectangle(200f, 300f)).also(doc::addPage)
            PDPageContentStream(doc, page).use {
                // Helvetica is a standard 14 font, so nothing is embedded.
                it.beginText(); it.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 12f)
                // The baseline sits at y 150, mid-height of the 300 pt page, which PDF measures
                // from the bottom.
                it.newLineAtOffset(20f, 150f); it.showText(line); it.endText()
            }
        }
        link?.let { url ->
            doc.getPage(0).annotations.add(PDAnnotationLink().apply {
                // x 0, y 100, width 200, height 100: the band from y 100 to 200, over the text
                // line at y 150.
                rectangle = PDRectangle(0f, 100f, 200f, 100f)
                action = PDActionURI().apply { uri = url }
            })
        }
        doc.save(file)
        file
    }
}
