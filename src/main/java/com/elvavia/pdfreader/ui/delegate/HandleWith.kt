/*
 * Tells which side handles a URL action (the app, the reader or nothing); ReaderDelegate.handleUrl
 * defaults to READER.
 */
package com.elvavia.pdfreader.ui.delegate

enum class HandleWith {
    APP,
    READER,
    NOTHING
}
