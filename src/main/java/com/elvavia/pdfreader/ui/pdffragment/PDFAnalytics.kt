package com.elvavia.pdfreader.ui.pdffragment

import android.os.Bundle
import com.elvavia.logger.Logger
import com.elvavia.pdfreader.core.ModeType
import com.elvavia.pdfreader.core.extension.PDFReaderLogger
import com.elvavia.pdfreader.core.extension.defineDocContext
import com.elvavia.pdfreader.core.extension.event
import com.elvavia.pdfreader.core.extension.openReader
import com.elvavia.pdfreader.core.model.reader.ReaderState
import com.elvavia.pdfreader.ui.ReaderActivity
import com.pspdfkit.PSPDFKit
import com.pspdfkit.analytics.AnalyticsClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

/**
 * Holds the activity weakly so that the PSPDFKit registration does not keep a finished
 * ReaderActivity alive.
 */
class PDFAnalytics(val weakActivity: WeakReference<ReaderActivity>): AnalyticsClient {

    /*The file is open*/
    private fun onDocumentLoaded() {
        val activity = weakActivity.get() ?: return

        //Verify that the activity instance has an associated document
        val document = activity.readerViewModel.readerModel.document ?: return

        //Only handle the first load (or a missing PDF fragment)
        if (activity.fragpdf?.firstLoad != false){

            // Get the UID of the document
            val uid = document.uid

            // The document context is defined only for DLY files; other file types skip the logger
            // setup and go straight to the interface update.
            val fileType = activity.readerViewModel.readerModel.fileType.takeIf { it == PDFReaderLogger.FileType.DLY }
            fileType?.run {
                //define the document context
                PDFReaderLogger.defineDlyWith(uid)
                Logger.openReader()
                Logger.defineDocContext(this, uid)
            }


            // Update the interface
            GlobalScope.launch(Dispatchers.Main.immediate) {
                activity.readerInterface.needUpdateState()
            }

            //mark the first load as done
            activity.fragpdf?.firstLoad=false
        }
    }

    /*a result is display in the search panel*/
    private fun onSearchResult(bundle: Bundle) {
        // Unlike onDocumentLoaded, this throws if the activity has been collected instead of
        // returning quietly.
        val activity: ReaderActivity = weakActivity.get()!!;
        val readerState = activity.state ?: return

        // Get content of the Bundle to send to the logger
        val result: String = bundle.getString("result","null")
        // Missing bundle keys fall back to the literal string "null", so the logger receives that
        // text rather than an empty value.
        val pageSearch: String = bundle.getString("page","null")
        val actionSearch: String = bundle.getString("action","null")

        // Get Infos With Document Context
        val newState = ReaderState(emptyList(), listOf(pageSearch), readerState.mode, readerState.entity)
        val infosForLogger = newState.infosForLogger()

        // Send event to the logger
        Logger.event(result, infosForLogger, "null", actionSearch)
    }


    /*An url has been clicked*/
    private fun onWebLink(bundle: Bundle) {
        val activity: ReaderActivity = weakActivity.get()!!;
        val readerState = activity.state ?: return

        // Get content of the Bundle to send to the logger
        val actionLink: String = bundle.getString("url","null")

        // Get Infos With Document Context
        val infosForLogger = readerState.infosForLogger()

        // Send event to the logger
        Logger.event(actionLink, infosForLogger, "external", "open_link")
    }

    /*a bookmark has been created*/
    private fun onAddBookmark(bundle: Bundle) {
        val activity: ReaderActivity = weakActivity.get()!!;
        val readerState = activity.state ?: return

        // Get content of the Bundle to send to the logger
        val pageBookmark: String = bundle.getString("page","null")
        val actionBookmark: String = bundle.getString("action","null")

        // Get Infos With Document Context
        val infosForLogger = readerState.infosForLogger()

        // Send event to the logger
        Logger.event(pageBookmark, infosForLogger,"null", actionBookmark)
    }


     private fun onVerifSwitch() {
         val activity: ReaderActivity = weakActivity.get() ?: return

         // Update interface if we change page and we are in PDF mode
         GlobalScope.launch(Dispatchers.Main) {
             if (activity.readerViewModel.readerModel.readingMode.value == ModeType.PDF) {

                 // Waits 400 ms before asking for the interface update, so the update runs after
                 // the page change has settled rather than on every intermediate page event.
                 delay(400)

                 activity.readerInterface.needUpdateState()
             }
         }
     }




    /*............................function of PSPDF............................*/

    /**
     * Call to connect an underlying analytics backend with {@link PSPDFKit#addAnalyticsClient(AnalyticsClient)}.
     */
    public fun attachAnalytics() : Boolean {
        // Must be paired with dettachAnalytics, otherwise this client stays registered and keeps
        // receiving events.
        return PSPDFKit.addAnalyticsClient(this)
    }

    /**
     * Remove the underlying analytics backend and stop analytics events from being logged.
     */
    public fun dettachAnalytics() : Boolean {
        return PSPDFKit.removeAnalyticsClient(this)
    }

    /**
     * Receive all incoming analytics events here.
     *
     * @param name name of the incoming analytics event.
     * @param data arguments for the analytics event.
     */
    override fun onEvent(name: String, data: Bundle?) {
        // Events that need a bundle are dropped when data is null; unknown event names are only
        // printed.
        when (name) {
            "load_document" -> onDocumentLoaded()
            "GO_SEARCH_RESULT" -> if (data != null) onSearchResult(data)
            "WEB_LINK" -> if (data != null) onWebLink(data)
            "ADD_BOOKMARK" -> if (data != null) onAddBookmark(data)
            "change_page" -> onVerifSwitch()
            else -> println(name)
        }
    }

}
