/*
 * Kinds of article event reported through ArticleAnalyticsDelegate; the only kind is an entity
 * change.
 */
package com.elvavia.pdfreader.core.delegate

enum class ArticleEvent{
    CHANGE_ENTITY
}
