/*
 * Adds to page navigation the file Uri, bonus maps, context, preferences, hooks for configuration
 * changes and taps, saving of the last Uri, and a bookmark Uri that defaults to null.
 */
package com.elvavia.pdfreader.ui.delegate

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri

internal interface ReaderActivityDelegate : ChangePageDelegate {
    fun fileUri() : Uri
    fun bonuses() : ArrayList<Map<String, Any>>
    fun context(): Context
    fun prefs(): SharedPreferences
    fun changeConfiguration()
    fun identifierDisplayControl()
    fun tapOnAction()
    fun handleBookmarkUrl() : Uri? = null
    fun saveLastUri(uri: Uri)
}
