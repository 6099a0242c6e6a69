/*
 * Connects reader state changes and bonus timing events to readerBonusDelegate. updateBonus does
 * nothing when there are no bonuses; otherwise it picks the article or page variant from the
 * current reading mode. openBonuses stores a closure in a file-level slot and hands that closure
 * to the delegate. When the delegate later calls it with a time and a bonus map,
 * updateTimeInterval turns the article highlight on or off. cleanBonusClosure empties the slot.
 */
package com.elvavia.pdfreader.ui.extension

import com.elvavia.pdfreader.core.ModeType
import com.elvavia.pdfreader.core.model.reader.ReaderState
import com.elvavia.pdfreader.ui.ReaderActivity
import com.elvavia.pdfreader.ui.articlefragment.currentTimeInterval

/**
 * This slot is shared at file level, so the stored closure keeps hold of the activity that set it
 * until it is replaced or cleared.
 */
private var closureTimeInterval: ((Long, Map<String,Any>) -> Unit)? = null

internal fun ReaderActivity.updateBonus(info: ReaderState) {

    if( readerViewModel.readerModel.bonuses.isNotEmpty() ) {
        if (readerViewModel.readerModel.readingMode.value == ModeType.ARTICLE) {
            bonusChangeArticle(info)
        } else {
            bonusChangePage(info)
        }
    }
}

internal fun ReaderActivity.bonusChangeArticle(info: ReaderState) {

    readerBonusDelegate?.get()?.apply {
        info.entity?.id?.also {
            // True when the state's mode differs from the reading mode currently held by the
            // model.
            val articleChanged = info.mode != readerViewModel.readerModel.readingMode.value
            changeArticle(it, articleChanged)
        }
    }
}

/**
 * Returns null when there is no delegate or its get() yields null.
 */
internal fun ReaderActivity.bonusChangePage(info: ReaderState): Unit? {
    return readerBonusDelegate?.get()?.let {
        val pageChanged = info.mode != readerViewModel.readerModel.readingMode.value
        it.changePage(info.pages, pageChanged)
    }
}

internal fun ReaderActivity.openBonuses() {

    // Reset before the list is checked, so it stays false even when there are no bonuses.
    displayBonus = false

    val listBonuses = readerViewModel.readerModel.bonuses.map {
        it.bonus

    }
    if(listBonuses.isNotEmpty()){
        // The map is copied into a mutable map before it is forwarded.
        setClosureTimeInterval { time: Long, bonus: Map<String, Any> ->

            updateTimeInterval(time, bonus.toMutableMap())
        }
        readerBonusDelegate?.get()?.apply {
            openBonuses(ArrayList(listBonuses) , getClosureTimeInterval())
        }
    }
}

internal fun ReaderActivity.updateTimeInterval(time: Long, bonus: MutableMap<String, Any>) {
    fragarticle?.let { fragment ->
        fragment.model?.let { model ->

            readerBonusDelegate?.get()?.let {

                // A missing entityId key becomes the string "null", which never equals a null
                // article id.
                val bonusEntityId = bonus["entityId"].toString()

                val articleid = model.entityAt(model.currentEntityIndex)?.id

                // A negative time while the highlight is active turns it off and forwards the
                // time. Otherwise the time is forwarded only when the fragment is visible and the
                // bonus belongs to the current article, and that turns the highlight on.
                fragarticle?.also {frag ->
                    (articleJsInterface as ArticleJsImpl).let { js ->
                        if (js.jsHighligthIsActive && (time < 0)) {
                            js.jsHighligthIsActive = false
                            frag.currentTimeInterval(time)
                        } else if (!frag.isHidden && bonusEntityId == articleid) {
                            js.jsHighligthIsActive = true
                            frag.currentTimeInterval(time)
                        }
                    }
                }
            }
        }
    }

}

internal fun cleanBonusClosure() {
     closureTimeInterval = null
}

internal fun setClosureTimeInterval(closure: ((Long, Map<String,Any>) -> Unit)?) {
       closureTimeInterval = closure
}

 internal fun getClosureTimeInterval():  ((Long, Map<String,Any>) -> Unit)?{
   return closureTimeInterval
}
