/*
 * Navigation callbacks: go to an entity by id, return to reading, or ask for a state refresh.
 */
package com.elvavia.pdfreader.ui.delegate

internal interface ChangePageDelegate {
    fun gotoEntity(entityId: String)
    fun returnToRead()
    fun needUpdateState()
}
