/*
 * An Exception subclass that carries only its detail message.
 */
package com.elvavia.adeliverycore.exceptions

class CryptExceptions(detailMessage: String) : Exception(detailMessage)
