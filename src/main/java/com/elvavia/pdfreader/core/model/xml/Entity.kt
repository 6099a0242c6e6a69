package com.elvavia.pdfreader.core.model.xml

/**
 * An article (entity) of the archive's xml v3 content.
 *
 * page holds the 1-based PDF pages, pageIndex the 0-based ones; surfaces are in the units of the
 * page size (pageWidth x pageHeight).
 */
class Entity {
    var id: String? = null
    var type: String? = null
    var title: String? = null
    var section: String? = null
    var subSection: String? = null
    var creator: String? = null
    var firstImage: String? = null
    var hasItemImage = false
    var hasZonesForItemImage = false
    var pageWidth = 0F
    var pageHeight = 0F
    var sumSurfaceEntity = 0F
    var firstImageSurface = 0F
    /**
     * page is 1-based and pageIndex 0-based. They are set separately, and nothing here keeps them
     * in step.
     */
    var page: MutableList<Int> = mutableListOf()
    var pageIndex: List<Int> = listOf()
    var entityIndex = 0

    /**
     * The surface is zero when either side is unset, which the two share functions check before
     * dividing. Example: 150000 on a 500 x 600 page gives an entitySurface of 0.5.
     */
    private fun pageSurface() = pageWidth * pageHeight

    /** Surface of the entity as a share of one page; 0 without a page size. */
    fun entitySurface(): Float = if (pageSurface() > 0F) sumSurfaceEntity / pageSurface() else 0F

    /** Surface of the entity's first image as a share of one page; 0 without a page size. */
    fun surfaceFirstImage(): Float = if (pageSurface() > 0F) firstImageSurface / pageSurface() else 0F

    /** The entity with the field names of toc.json ("pdfPages" are the 1-based pages). */
    fun toMap(): Map<String, Any?> = mapOf(
        "id" to id,
        "type" to type,
        "title" to title,
        "section" to section,
        "subSection" to subSection,
        "creator" to creator,
        "firstImage" to firstImage,
        "pdfPages" to page.toList(),
        "entityIndex" to entityIndex
    )
}
