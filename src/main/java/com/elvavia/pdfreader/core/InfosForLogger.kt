/*
 * Holds page, mode, orientation and entity as context for logging. Two instances are equal exactly
 * when all four fields match.
 */
package com.elvavia.pdfreader.core

import com.elvavia.pdfreader.core.model.xml.Entity

class InfosForLogger(
    val page: List<String> = emptyList(),
    val mode: ModeType = ModeType.PDF,
    var orientation: String = "portrait",
    val entity: Entity? = null
) {
    override fun equals(other: Any?): Boolean {
        val infos = other as? InfosForLogger
        return infos != null &&
                page == infos.page && mode == infos.mode && orientation == infos.orientation && entity == infos.entity
    }

    override fun hashCode(): Int {
        // Only page is multiplied by 31, and the rest are added. Equal objects still get equal
        // hashes.
        return page.hashCode() * 31 +
                mode.hashCode() + orientation.hashCode() + (entity?.hashCode() ?: 0)
    }
}
