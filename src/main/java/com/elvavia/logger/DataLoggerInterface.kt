/*
 * Receives a string map of data; Logger.sendData forwards to each.
 */
package com.elvavia.logger

interface DataLoggerInterface {
    fun sendData(context: Map<String, String>)
}
