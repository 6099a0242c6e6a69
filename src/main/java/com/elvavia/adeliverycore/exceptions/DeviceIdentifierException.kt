/*
 * Another Exception subclass holding only a detail message, nothing more.
 */
package com.elvavia.adeliverycore.exceptions

class DeviceIdentifierException(detailMessage: String) : Exception(detailMessage)
