/*
 * Wraps a ReaderActivity in an anonymous ReaderActivityDelegate that reads and writes the
 * activity's fields directly. State changes go through needUpdateState, which commits the pending
 * newstate, refreshes the bars and schedules a delayed log of reading information. Summary-link
 * navigation through gotoEntity logs a click event first, then moves the PDF fragment on the UI
 * thread.
 */
package com.elvavia.pdfreader.ui.extension

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri

import com.elvavia.logger.Logger
import com.elvavia.pdfreader.core.ModeType
import com.elvavia.pdfreader.core.ReaderUtils
import com.elvavia.pdfreader.core.extension.dispatchReadingInformationForDataLogger
import com.elvavia.pdfreader.core.extension.event
import com.elvavia.pdfreader.core.model.reader.ReaderState
import com.elvavia.pdfreader.core.model.xml.Entity
import com.elvavia.pdfreader.ui.ReaderActivity
import com.elvavia.pdfreader.ui.delegate.ReaderActivityDelegate
import com.elvavia.pdfreader.ui.toBase0

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal fun ReaderActivity.asReaderActivityDelegate(): ReaderActivityDelegate {
    val activity = this
    return object : ReaderActivityDelegate {
        /**
         * Holds the pending delayed log job so that each new dispatch can cancel the previous one.
         */
        private var loggerJob: Job? = null

        override fun context(): Context = activity.applicationContext

        override fun prefs(): SharedPreferences = ReaderUtils.prefs(activity.applicationContext)

        override fun saveLastUri(uri: Uri) {
            // Stores only the encoded path under the readerlastUri key, so the scheme and
            // authority are not kept.
            prefs().edit().putString("readerlastUri", uri.encodedPath).apply()
        }

        override fun fileUri(): Uri {
            // When readerDelegate yields no delegate, this falls back to a URI for a fixed
            // placeholder file path.
            return activity.readerDelegate?.get()?.let {
                it.fileUrl()
            } ?: Uri.fromFile(File("/Data/filenotExiste.dly"))
        }

        override fun needUpdateState() {
            // newstate must be set before this call or the !! throws; updateBonus receives the new
            // state before it replaces activity.state.
            val state = activity.newstate!!
            activity.updateBonus(state)
            activity.state = state
            updateBarsInfos()
            dispatchLogger()
        }

        override fun identifierDisplayControl() {
            activity.readerDelegate?.get()?.isIdentifierEnabled()?.let {
                activity.readerViewModel.displayIdentifier(it)
            }
        }

        override fun bonuses(): ArrayList<Map<String, Any>> = arrayListOf()

        override fun changeConfiguration() {
            // Cancels the activity's pending coroutine job before the PDF fragment reconfigures.
            tapOnAction()
            activity.fragpdf?.changeConfiguration()
        }

        override fun returnToRead() {
            activity.readerMenu.toggleMenu(false)
        }

        override fun tapOnAction() {
            activity.couroutineJob?.cancel()
            activity.couroutineJob = null
        }

        override fun handleBookmarkUrl(): Uri? = activity.readerDelegate?.get()?.handleBookmarkUrl()

        override fun gotoEntity(entityId: String) {
            // The mode defaults to PDF when unset; an id the article fragment cannot resolve ends
            // the call with no log and no navigation.
            val readingMode = activity.readerViewModel.readerModel.readingMode.value ?: ModeType.PDF
            val entity = activity.fragarticle?.entity(entityId) ?: return

            // This state exists only to feed the logger: each entity page becomes a string view,
            // e.g. pages 3 and 4 give views "3" and "4".
            ReaderState(
                    pages = emptyList(),
                    views = entity.page.map { it.toString() }.toCollection(ArrayList()),
                    mode = readingMode,
                    entity = entity
            ).let { state ->
                Logger.event(
                        state.entity?.title?.takeIf { it.isNotEmpty() } ?: "null",
                        state.infosForLogger(),
                        if (readingMode === ModeType.PDF) "page" else "article",
                        "click_summary_link"
                )
            }

            // Posted to the UI thread because it drives fragments; the logging above runs on the
            // calling thread.
            activity.runOnUiThread {
               showEntityPage(activity, entity, readingMode)
            }
        }

        private fun showEntityPage(activity: ReaderActivity, entity: Entity, modeType: ModeType) {
            returnToRead()

            // Jumps without animation to the entity's first page, converted with toBase0; in
            // article mode the article fragment is then shown.
            val page = entity.page.first().toBase0()
            activity.fragpdf?.setPageIndex(page, animated = false)

            if (modeType === ModeType.ARTICLE) {
                activity.fragarticle?.onHiddenChanged(false)
            }
        }


        fun updateBarsInfos() {
            activity.refreshNumberOfArticle()
            activity.refreshBookmarkButton()
        }

        fun dispatchLogger() {
            // Captures the state now, so the delayed log reports this state even if activity.state
            // changes during the wait.
            val currentState = activity.state ?: return
            loggerJob?.cancel()
            // Acts as a debounce: each call cancels the previous job, so of several updates within
            // 500 ms only the last is logged.
            loggerJob = GlobalScope.launch(Dispatchers.IO) {
                delay(500)
                Logger.dispatchReadingInformationForDataLogger(currentState.infosForLogger())
            }

        }
    }
}
