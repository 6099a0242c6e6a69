/*
 * Contract for a source that opens, reports its open state, returns named sub-files as bytes, and
 * releases.
 */
package com.elvavia.pdfreader.core.provider.xml

/**
 * @suppress
 */
interface XmlDataProvider {
    fun getSubFile(filename: String): ByteArray
    fun zsfIsOpen(): Boolean
    fun release()
    fun open()
    fun checkHasXmlV3Content() : Boolean
}
