/*
 * Two size options, FULL or FILTERED, carrying no values.
 */
package com.elvavia.pdfreader.core

enum class TocSize {
    FULL,
    FILTERED
}
