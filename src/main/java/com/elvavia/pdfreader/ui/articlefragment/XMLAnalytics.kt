/*
 * Asks the reader activity to refresh its state after an article event, but only while the reading
 * mode is ARTICLE. The event and entity are not read. The activity is held weakly, so once it is
 * gone nothing happens.
 */
package com.elvavia.pdfreader.ui.articlefragment

import com.elvavia.pdfreader.core.ModeType
import com.elvavia.pdfreader.core.delegate.ArticleAnalyticsDelegate
import com.elvavia.pdfreader.core.delegate.ArticleEvent
import com.elvavia.pdfreader.core.model.xml.Entity
import com.elvavia.pdfreader.ui.ReaderActivity
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class XMLAnalytics(val weakActivity: WeakReference<ReaderActivity>) : ArticleAnalyticsDelegate {
    override fun logArticleEvent(event: ArticleEvent, entity: Entity) {
        weakActivity.get()?.also { activity ->
            GlobalScope.launch(Dispatchers.Main) {
                if (activity.readerViewModel.readerModel.readingMode.value != ModeType.ARTICLE) {
                    return@launch
                }
                // The mode is checked before this wait, so a mode change during the 400 ms does
                // not stop the refresh.
                delay(400)
                activity.readerInterface.needUpdateState()
            }
        }
    }
}
