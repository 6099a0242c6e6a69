/*
 * Named integer constants; TRENTE and SOIXANTE serve as request timeouts in seconds.
 */
package com.elvavia.documentdownloader

object NumberConst {
    const val SOIXANTE = 60
    const val CENT = 100
    const val TRENTE = 30
    const val CINQ_CENT = 500
    const val SEIZE = 16
    const val MILLE = 1000
}
