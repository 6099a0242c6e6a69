/*
 * Three type options: NONE, PAGE or JSON, carrying no values.
 */
package com.elvavia.pdfreader.core

enum class TocType {
    NONE,
    PAGE,
    JSON
}
