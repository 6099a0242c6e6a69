/*
 * Drives the app's native modules end to end under Robolectric with native graphics, with no React
 * Native runtime. It builds a three-page PDF and packs it with an info.json into a .dly zip in a
 * temporary kiosk folder served by KioskServer. It points the kiosk.api.url system property at
 * that server and builds the modules from KioskPackage on a context whose JavaScript modules print
 * emit calls. The FidjiSDK, BillingModule and PdfReaderModule methods are then called in that
 * order, with each callback printed. Finally the ReaderActivity from the started intent is built,
 * tapped and drawn into target/reader.png.
 */
package com.calrodor.appkiosquemag

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.provider.Settings
import com.elvavia.kioskserver.KioskServer
import com.elvavia.pdfreader.ui.ReaderActivity
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.ReactApplicationContext
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.lang.reflect.Proxy
import java.nio.file.Files
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The start: does what React Native and the app's JavaScript would do. It creates the native
 * modules through the app's ReactPackage on a ReactApplicationContext whose JavaScript side prints
 * every emitted event, calls each @ReactMethod against the kiosk stand-in, opens a sample
 * document through PdfReaderModule, launches the ReaderActivity it asked for and writes a PNG of
 * the reader's screen. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class KioskExample {

    /**
     * Wraps a Callback that prints its arguments joined by " | " under the given name and, when a
     * latch is given, counts it down so the caller can wait for an asynchronous answer; later
     * invocations on a one-count latch have no further effect.
     */
    private fun callback(name: String, done: CountDownLatch? = null) = Callback { args ->
        println("$name -> ${args.joinToString(" | ")}")
        done?.countDown()
    }

    /**
     * Writes three pages with PDFBox, each showing its 1-based number in 36-point Helvetica Bold,
     * and returns the same file it was given.
     */
    private fun samplePdf(file: File): File {
        PDDocument().use { document ->
            for (page in 1..3) {
                val pdfPage = PDPage()
                document.addPage(pdfPage)
                // Each page's content stream is closed by use before document.save, which PDFBox
                // needs for the text to be in the saved file.
                PDPageContentStream(document, pdfPage).use { text ->
                    text.beginText()
                    text.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD), 36f)
                    // Offsets are PDF points from the bottom-left corner, so 72, 650 puts the line
                    // one inch from the left edge near the top of PDFBox's default letter-size
                    // page.
                    text.newLineAtOffset(72f, 650f)
                    text.showText("Sample issue - page $page")
                    text.endText()
                }
            }
            document.save(file)
        }
        return file
    }

    @Test
    fun run() {
        // Everything the run writes, except the PNG, goes under this fresh temporary directory.
        val work = Files.createTempDirectory("kiosk-example").toFile()
        val kioskFolder = File(work, "kiosk").apply { mkdirs() }
        val pdf = samplePdf(File(work, "sample.pdf"))
        // The .dly archive is a zip holding info.json and document.pdf; its serial 12 is the
        // serial passed to startDownload below.
        ZipOutputStream(File(kioskFolder, "issue-12.dly").outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("info.json"))
            zip.write("""{"uid":"issue-12","serial":"12","title":"Sample issue","scrambling":103,"crypted":true}""".toByteArray())
            zip.putNextEntry(ZipEntry("document.pdf"))
            zip.write(pdf.readBytes())
        }
        // use closes the server when the block ends, even if a step throws.
        KioskServer(kioskFolder).use { server ->
            println("kiosk stand-in at ${server.baseUrl()}")
            // The property is set before the modules are created; ReactModulesTest rebuilds the
            // modules after changing it.
            System.setProperty("kiosk.api.url", server.baseUrl() + "/api/v1/app/")
            val app = RuntimeEnvironment.getApplication()
            // Gives the system brightness setting a defined value, 128 on its 0–255 scale, before
            // the reader opens.
            Settings.System.putInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 128)
            // Replaces the JavaScript side: any JavaScriptModule interface is answered by a
            // dynamic proxy that prints emit(name, data) calls and returns null for every method.
            val reactContext = object : ReactApplicationContext(app) {
                @Suppress("UNCHECKED_CAST")
                override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T =
                    Proxy.newProxyInstance(jsInterface.classLoader, arrayOf(jsInterface)) { _, method, args ->
                        if (method.name == "emit") println("event ${args[0]}: ${args[1]}")
                        null
                    } as T
            }
            // Modules are keyed by their name, so with two modules of one name only the last would
            // be kept.
            val modules = KioskPackage().createNativeModules(reactContext).associateBy { it.name }
            println("modules: ${modules.keys}")

            val fidji = modules["FidjiSDK"] as FidjiSDKModule
            // getDeviceToken answers asynchronously, so the run waits up to 20 seconds on a
            // one-count latch; a timeout is not treated as a failure and the run goes on.
            CountDownLatch(1).let { fidji.getDeviceToken(callback("getDeviceToken", it)); it.await(20, TimeUnit.SECONDS) }

            // Counted down by the DownloadProgress callback, so the wait below ends at its first
            // invocation or after 20 seconds.
            val ended = CountDownLatch(1)
            // The destination docs folder is created before its path is handed to startDownload.
            fidji.startDownload("12", server.baseUrl(), "anonymous-token", File(work, "docs").apply { mkdirs() }.path, true, callback("startDownload"))
            fidji.DownloadProgress(callback("DownloadProgress", ended))
            ended.await(20, TimeUnit.SECONDS)
            // The status is read once after the download reports, then again after cancelDownload
            // to show the change.
            fidji.getStatusDownload(callback("getStatusDownload"))
            fidji.cancelDownload()
            fidji.getStatusDownload(callback("getStatusDownload after cancelDownload"))

            val billing = modules["BillingModule"] as BillingModule
            // A listener for billingInitialized is registered before initializeBilling, as the
            // JavaScript side would subscribe.
            billing.addListener("billingInitialized")
            billing.initializeBilling()
            // Idling the main looper runs whatever initializeBilling posted there.
            shadowOf(Looper.getMainLooper()).idle()
            println("initializeBilling -> no billingInitialized event: no store on this machine (unpaid)")

            (modules["PdfReaderModule"] as PdfReaderModule).openPdfReader(pdf.path, "Sample issue", callback("openPdfReader error"))
            // openPdfReader starts an activity rather than showing anything itself; Robolectric
            // records the intent, which is taken here.
            val intent: Intent = shadowOf(app).nextStartedActivity
            println("openPdfReader -> started ${intent.component?.className} fileUrl=${intent.getStringExtra("fileUrl")} documentTitle=${intent.getStringExtra("documentTitle")}")
            // setup takes the activity through create, start and resume, so its views are laid out
            // before the tap.
            val reader = Robolectric.buildActivity(ReaderActivity::class.java, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            val screen = reader.window.decorView
            // A tap on the page shows the reader's bars, as a reader's finger would.
            val time = SystemClock.uptimeMillis()
            // A down and an up 20 ms apart at the same point, half-way across and a third of the
            // way down, make one tap.
            reader.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, screen.width / 2f, screen.height / 3f, 0))
            reader.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, screen.width / 2f, screen.height / 3f, 0))
            // Advancing the main looper by one second lets the tap be handled and the bars appear
            // before the screen is drawn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // The decor view is drawn into an ARGB_8888 bitmap of its own size; with the native
            // graphics mode set on the class, these are real pixels.
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            screen.draw(Canvas(bitmap))
            val png = File("target/reader.png").absoluteFile
            // Quality 100 has no effect for PNG, which is lossless; the path is relative to the
            // working directory, and its target folder has to exist already.
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            // readerDelegate is nullable and its get() may also return null, hence ?. on both.
            println("reader: title '${reader.readerDelegate?.get()?.documentTitle()}', screen written to $png")
        }
    }
}
