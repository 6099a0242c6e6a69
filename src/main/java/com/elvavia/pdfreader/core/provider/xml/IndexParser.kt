/*
 * Builds Entity records from an index XML document with a pull parser, then keeps the story,
 * product and photoreport entities for the inherited index and section setup. parse drives the
 * event loop. onStartTag and onEndTag update the private flags and write only into the most
 * recently added entity, so each entityMetadata start must come before the zones, items and end
 * tags that belong to it. Metadata text is copied onto that entity at each closing tag, zones add
 * pages and surface areas, and pages become zero-based when the entity closes.
 */
package com.elvavia.pdfreader.core.provider.xml

import android.util.Log
import com.elvavia.logger.Logger
import com.elvavia.pdfreader.core.model.xml.Entity
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

class IndexParser: XMLV3Parser() {

    private var inEntityMetadata: Boolean = false
    private var inItem: Boolean = false
    /**
     * hasImage stays set for the whole entity once an image type is seen, while hasZones restarts
     * at each item.
     */
    private var hasZones: Boolean = false
    private var hasImage: Boolean = false
    /**
     * Closes the window in which zone surfaces still count toward firstImageSurface.
     */
    private var zonesSeen: Boolean = false
    private var currentText: String? = ""

    private fun onEndTag(xpp: XmlPullParser) {
        // Cleared before the check below, so the closing entityMetadata tag itself is not passed
        // to applyTagText.
        if (xpp.name == "entityMetadata") inEntityMetadata = false
        if (inEntityMetadata) {
            applyTagText(xpp.name)
        }
        if (xpp.name == "item"){
            // Each item end overwrites these flags, so the last item of an entity decides them,
            // and hasItemImage stays true after the first image item.
            allentities.last().apply {
                hasItemImage = hasImage
                hasZonesForItemImage = hasZones
            }
            inItem = false
        }
        if (xpp.name == "zones" && hasImage) {
            zonesSeen = true
        }
        // Relies on currentText holding the text of this type element: it is reset at each start
        // tag, and TEXT events overwrite it.
        if (xpp.name == "type" && !hasImage && inItem) {
            if (currentText == "image") {
                hasImage = true
            }
        }
        if (xpp.name == "entity") {
            // Pages are read one-based and indexed zero-based: pages [3, 5] give pageIndex [2, 4].
            allentities.last().pageIndex = allentities.last().page.map { it-1 }
        }
    }

    private fun onStartTag(xpp: XmlPullParser) {
        currentText = ""
        if (xpp.name == "entityMetadata") {
            inEntityMetadata = true
            hasImage = false
            zonesSeen = false
            allentities.add(Entity())
        }
        if (xpp.name == "zone") {
            hasZones = true
            val entity = allentities.last()
            // A zone without a page attribute yields null here and adds no page.
            xpp.getAttributeValue(null, "page")?.also {
                // An empty page attribute is skipped. toInt throws NumberFormatException on
                // non-numeric text, and a duplicate page is not added again, so the list keeps
                // first-seen order.
                if (it.isNotEmpty()) {
                    if (!entity.page.contains(it.toInt())) entity.page.add(it.toInt())

                    // Every zone overwrites the page size, so the last zone that has a page sets
                    // it.
                    entity.pageWidth = xpp.getAttributeValue(null, "pageWidth")?.opt2Float() ?: 0f
                    entity.pageHeight = xpp.getAttributeValue(null, "pageHeight")?.opt2Float() ?: 0f

                    val width = xpp.getAttributeValue(null, "width")?.opt2Float() ?: 0f
                    val height = xpp.getAttributeValue(null, "height")?.opt2Float() ?: 0f

                    val surface: Float = width * height
                    entity.sumSurfaceEntity += surface
                    // Only zones read after an image type and before the next zones end tag count:
                    // zones of 100x50 and 20x10 add 5200.
                    if (hasImage && ! zonesSeen) entity.firstImageSurface += surface
                }
            }
        }
        if (xpp.name == "item") {
            inItem = true
            hasZones = false
        }

    }

    fun parse(xmlData: ByteArray) {
        val factory: XmlPullParserFactory = XmlPullParserFactory.newInstance()
        factory.isNamespaceAware = true
        val xpp: XmlPullParser = factory.newPullParser()
        xpp.setInput(xmlData.inputStream(), null)

        var eventType: Int = xpp.eventType
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when(eventType) {
                XmlPullParser.START_TAG -> onStartTag(xpp)
                XmlPullParser.END_TAG -> onEndTag(xpp)
                XmlPullParser.TEXT -> currentText = xpp.text
            }
            eventType = xpp.next()
        }

        // Entities of any other type stay only in allentities.
        entities = allentities.filter { it.type == "story" ||  it.type == "product" || it.type == "photoreport" }.toMutableList()

        mapIndex()
        setSections()
    }

    private fun applyTagText(elementName: String) {
        val entity = allentities.last()


        // Every end tag inside entityMetadata reaches here, so an unsupported child tag logs a
        // warning instead of failing.
        when (elementName) {
            "identifier" -> entity.id = currentText
            "type" -> entity.type = currentText
            "title" -> entity.title = currentText
            "subSection" -> entity.subSection = currentText
            "creator" -> entity.creator = currentText
            "section" -> entity.section = currentText
            else -> Logger.log(Log.WARN, "XML parsing error tag not supported: $elementName")
        }
    }
}

/**
 * An empty string gives 0f and "12.5" gives 12.5f, while non-numeric text throws
 * NumberFormatException.
 */
fun String.opt2Float(): Float {
    return if (this.isNotEmpty()) this.toFloat() else 0f
}
