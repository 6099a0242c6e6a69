package com.elvavia.pdfreader.core.model.xml

/**
 * An article image: its data (Base64), its path in the archive, and its legend.
 */
class ImageInfos(val data: String?, val src: String?, val text: String?)
