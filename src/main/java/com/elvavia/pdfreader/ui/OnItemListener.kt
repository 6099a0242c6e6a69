/*
 * Callback that receives the adapter position of a clicked list item.
 */
package com.elvavia.pdfreader.ui

interface OnItemListener {
    fun onItemClick(position: Int)
}
