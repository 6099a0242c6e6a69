/*
 * Two modes, PDF and ARTICLE; InfosForLogger defaults to PDF.
 */
package com.elvavia.pdfreader.core

enum class ModeType {
    PDF,
    ARTICLE
}
