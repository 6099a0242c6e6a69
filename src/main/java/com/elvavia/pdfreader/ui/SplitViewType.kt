/*
 * Lists the three split-view kinds: ALL, BOOKMARK and BONUS.
 */
package com.elvavia.pdfreader.ui

enum class SplitViewType {
    ALL,
    BOOKMARK,
    BONUS
}
