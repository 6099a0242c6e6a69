/*
 * Shared state for parsers: flat entity, section-start and bonus lists that subclasses fill in
 * order. release empties all four.
 */
package com.elvavia.pdfreader.core.provider.xml

import com.elvavia.pdfreader.core.model.reader.ReaderBonus
import com.elvavia.pdfreader.core.model.xml.Entity

open class XMLV3Parser() {

    var allentities = mutableListOf<Entity>()
    var sections = mutableListOf<Entity>()
    var entities = mutableListOf<Entity>()
    var bonuses: ArrayList<ReaderBonus> = arrayListOf()


    fun mapIndex() {
        // mapIndexed is used only for its side effect: each entity gets its position in entities.
        entities.mapIndexed { i, e ->
            e.entityIndex = i
        }
    }

    fun release() {
        allentities.clear()
        entities.clear()
        sections.clear()
        bonuses.clear()
    }

    /**
     * Keeps the first entity of each run of equal sections, so sections A, A, B, A give the
     * entities at positions 0, 2 and 3.
     */
    fun setSections() {
        var sec = ""
        val sections: MutableList<Entity> = ArrayList()
        for (e in entities) {
            if (e.section != sec) {
                sec = e.section!!
                sections.add(e)
            }
        }
        this.sections = sections.toMutableList()
    }
}
