/*
 * Opens bonus lists with an optional timing callback, and jumps to pages or to an article by
 * identifier, optionally switching the reading mode.
 */
package com.elvavia.pdfreader.ui.delegate

interface ReaderBonusDelegate {
    fun openBonuses(bonuses: ArrayList<Map<String, Any>>, timeIntervalClosure: ((timeInterval: Long, data: Map<String, Any>) -> Unit)?)

    fun changePage(atPage: List<Int>, withChangeReadingMode: Boolean)

    fun changeArticle(identifier: String, withChangeReadingMode: Boolean)
}
