package com.elvavia.adeliverycore

/**
 * Result codes of JNICore.openResult. The absolute value of a code, less one, is the ordinal, so
 * DOCOPEN_OK stays first.
 */
enum class OpeningResult(val value: Int) {
    /**
     * This is the only positive code; every failure code is negative.
     */
    DOCOPEN_OK(1),
    DOCOPEN_FILE_NOT_FOUND(-2),
    DOCOPEN_BAD_FORMAT(-3),
    DOCOPEN_NO_LICENCE(-4),
    DOCOPEN_EXPIRED(-5)
}
