@file:JvmName("ReaderActivityKt")

package com.elvavia.pdfreader.ui

/**
 * Converts a 1-based page number to a 0-based index, e.g. 1 becomes 0.
 */
fun Int.toBase0():Int = this-1
fun Int.toBase1():Int = this+1
