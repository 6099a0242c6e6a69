/*
 * Tests the three native modules from KioskPackage as the app's JavaScript would use them, under
 * Robolectric. Each test gets a fresh temporary kiosk folder served by a KioskServer, with
 * kiosk.api.url pointed at it, and modules built on a context whose event emitter appends
 * "name=data" to events. Callbacks are Calls instances that queue their arguments, so asynchronous
 * answers are awaited with take. The tests cover the device token on success, server error and
 * network error, a download refused by its licence, billing without a store, and the reader launch
 * with and without MainApplication as the application context.
 */
package com.calrodor.appkiosquemag

import android.content.ContextWrapper
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import com.elvavia.kioskserver.KioskServer
import com.elvavia.pdfreader.core.Samples
import com.elvavia.pdfreader.ui.ReaderActivity
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.lang.reflect.Proxy
import java.util.Collections
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ReactModulesTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * A synchronized list, so emits arriving while the test thread reads it do not corrupt it.
     */
    private val events: MutableList<String> = Collections.synchronizedList(ArrayList())
    private lateinit var server: KioskServer
    private lateinit var kiosk: File
    private lateinit var modules: Map<String, NativeModule>

    /**
     * Every JavaScriptModule method returns null through the proxy; only emit is recorded, as
     * name=data.
     */
    private fun reactContext(base: android.content.Context) = object : ReactApplicationContext(base) {
        @Suppress("UNCHECKED_CAST")
        override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T =
            Proxy.newProxyInstance(jsInterface.classLoader, arrayOf(jsInterface)) { _, method, args ->
                if (method.name == "emit") events.add("${args[0]}=${args[1]}")
                null
            } as T
    }

    /** Collects callback invocations; each take waits for the next one. Like React Native's bridge, it refuses values JavaScript cannot get. */
    private class Calls : Callback {
        /**
         * Each invocation becomes one list of its arguments; take removes them in invocation
         * order.
         */
        val queue = LinkedBlockingQueue<List<Any?>>()
        override fun invoke(vararg args: Any?) {
            // Maps, arrays or any other object make require throw IllegalArgumentException in the
            // calling module; nothing is queued, so the next take times out.
            args.forEach { require(it == null || it is String || it is Number || it is Boolean) { "not a bridge value: $it" } }
            queue.add(args.toList())
        }
        /**
         * Waits up to 20 seconds, then fails with "no callback".
         */
        fun take(): List<Any?> = queue.poll(20, TimeUnit.SECONDS) ?: error("no callback")
    }

    @Before
    fun setUp() {
        kiosk = folder.newFolder("kiosk")
        server = KioskServer(kiosk)
        // Set before the modules are built, as the app does.
        System.setProperty("kiosk.api.url", server.baseUrl() + "/api/v1/app/")
        modules = KioskPackage().createNativeModules(reactContext(RuntimeEnvironment.getApplication())).associateBy { it.name }
    }

    @After
    fun tearDown() {
        server.close()
        // The property is JVM-wide, so it is cleared to keep one test's URL out of the next.
        System.clearProperty("kiosk.api.url")
    }

    private val fidji get() = modules["FidjiSDK"] as FidjiSDKModule

    @Test
    fun getDeviceTokenAnswersWithTheServerBodyOrTheError() {
        // One Calls serves all three requests; each take consumes one answer in order.
        val calls = Calls()
        fidji.getDeviceToken(calls)
        val ok = calls.take()
        // On success the first argument, the error, is null, and the second is the server's JSON
        // body, which has to hold a non-empty x_anonymous_token.
        assertEquals(null, ok[0])
        assertTrue(JSONObject(ok[1] as String).getString("x_anonymous_token").isNotEmpty())

        // An unknown path makes the server answer with an error, reported as SERVER_ERROR; the
        // modules are rebuilt so the new URL is used.
        System.setProperty("kiosk.api.url", server.baseUrl() + "/unknown?")
        modules = KioskPackage().createNativeModules(reactContext(RuntimeEnvironment.getApplication())).associateBy { it.name }
        fidji.getDeviceToken(calls)
        assertTrue(calls.take()[0].toString().startsWith("SERVER_ERROR: "))

        // With the server closed the connection fails, reported as NETWORK_ERROR.
        server.close()
        fidji.getDeviceToken(calls)
        assertTrue(calls.take()[0].toString().startsWith("NETWORK_ERROR: "))
    }

    @Test
    fun downloadRunsOneAtATimeAndReportsTheLicenceRefusal() {
        // Writes an archive for issue 12 into the served kiosk folder.
        Samples.dly(File(kiosk, "issue-12.dly"))
        val status = Calls()
        fidji.getStatusDownload(status)
        // Before any download, the status callback's first argument is "error".
        assertEquals("error", status.take()[0])

        val start = Calls()
        val dir = folder.newFolder("docs").path
        fidji.startDownload("12", server.baseUrl(), "anonymous-token", dir, true, start)
        val started = start.take()
        assertEquals("success", started[0])
        // startDownload answers at once with "success" and a text starting with NO_DOWNLOADING and
        // a newline.
        assertTrue(started[1].toString().startsWith("NO_DOWNLOADING\n"))
        val progress = Calls()
        fidji.DownloadProgress(progress)
        // A second start while the first runs is refused: its callback gets "error", taken further
        // down, which is the one-at-a-time rule of the test's name.
        fidji.startDownload("12", server.baseUrl(), "anonymous-token", dir, true, start)
        val end = progress.take()
        assertEquals("error", end[0])
        // The download ends with a 403 through the progress callback; the message doubles as the
        // assertion text, so a failure shows it.
        assertTrue(end[1].toString(), end[1].toString().startsWith("Error code : 403"))
        // Progress also reaches JavaScript as DownloadProgress events.
        assertTrue(events.any { it.startsWith("DownloadProgress=") })
        assertEquals("error", start.take()[0])
        fidji.getStatusDownload(status)
        // After the refusal the status reports "succed" with the state IN_ERROR.
        assertEquals(listOf("succed", "IN_ERROR"), status.take().map { it.toString() })

        // cancelDownload clears the state, so the status is "error" again, as before any download.
        fidji.cancelDownload()
        fidji.getStatusDownload(status)
        assertEquals("error", status.take()[0])
        // A base URL that cannot be parsed is refused, with a second argument starting with
        // "Invalid URL: ".
        fidji.startDownload("12", "not a url", "t", dir, true, start)
        assertTrue(start.take()[1].toString().startsWith("Invalid URL: "))
    }

    @Test
    fun billingWithoutAStoreStaysUninitialized() {
        val billing = modules["BillingModule"] as BillingModule
        billing.addListener("billingInitialized")
        billing.initializeBilling()
        // Runs whatever initializeBilling posted to the main thread before checking that no
        // billingInitialized event was emitted.
        shadowOf(Looper.getMainLooper()).idle()
        billing.removeListeners(1)
        assertTrue(events.none { it.startsWith("billingInitialized") })
    }

    @Test
    fun openPdfReaderStartsTheReaderWithItsDelegate() {
        val reader = modules["PdfReaderModule"] as PdfReaderModule
        val errors = Calls()
        val pdf = folder.newFile("issue.pdf").apply { writeBytes(Samples.pdf(2)) }
        // Gives the system brightness setting a value before the reader opens, as in the example.
        Settings.System.putInt(RuntimeEnvironment.getApplication().contentResolver, Settings.System.SCREEN_BRIGHTNESS, 128)
        reader.openPdfReader(pdf.path, "Issue 12", errors)
        // The module only starts the activity; the intent is checked for the ReaderActivity class
        // and the fileUrl and documentTitle extras.
        val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ReaderActivity::class.java.name, intent.component!!.className)
        assertEquals(pdf.path, intent.getStringExtra("fileUrl"))
        assertEquals("Issue 12", intent.getStringExtra("documentTitle"))
        // create alone is enough for the reader delegate to be built from the intent.
        val activity = Robolectric.buildActivity(ReaderActivity::class.java, intent).create().get()
        val delegate = activity.readerDelegate!!.get()!!
        assertEquals(pdf.path, delegate.fileUrl().path)
        assertEquals("Issue 12", delegate.documentTitle())

        val app = RuntimeEnvironment.getApplication()
        // Its application context is this plain ContextWrapper, not MainApplication, so
        // openPdfReader reports an error through its callback instead of starting the reader.
        val plain = object : ContextWrapper(app) { override fun getApplicationContext() = this }
        PdfReaderModule(reactContext(plain)).openPdfReader("/data/issue.pdf", "Issue 12", errors)
        // The error text, which names MainApplication, is the callback's second argument.
        assertTrue(errors.take()[1].toString().contains("MainApplication"))
    }
}
