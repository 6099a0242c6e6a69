/*
 * Entry points on ReaderActivity: one shows the bonus menu button, and the others navigate to an
 * entity or page after a 500 ms delay on the main thread.
 */
package com.elvavia.pdfreader.ui.extension

import com.elvavia.pdfreader.ui.ReaderActivity
import com.elvavia.pdfreader.ui.toBase0
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun ReaderActivity.displayBonusBtn() {
    displayBonus = true
    // Rebuilds the options menu so the new displayBonus value takes effect.
    invalidateOptionsMenu()
}

fun ReaderActivity.gotoEntity(article: String) {
    GlobalScope.launch(Dispatchers.Main) {
        delay(500)
        readerInterface.gotoEntity(article)
    }
}

fun ReaderActivity.gotoPage(pageIndex: Int) {
    GlobalScope.launch(Dispatchers.Main) {
        delay(500)
        // The index goes through toBase0 first; nothing happens if fragpdf is null.
        fragpdf?.setPageIndex(pageIndex.toBase0(), false)
    }
}
