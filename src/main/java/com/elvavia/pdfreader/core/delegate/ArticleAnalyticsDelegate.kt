/*
 * Callback contract for reporting an article event together with the entity it concerns.
 */
package com.elvavia.pdfreader.core.delegate

import com.elvavia.pdfreader.core.model.xml.Entity

interface ArticleAnalyticsDelegate {

    fun logArticleEvent(event: ArticleEvent, entity: Entity)

}
