/*
 * Sends a plain GET through the base Request flow. Only 200 responses reach processResponse, which
 * takes no action, and the base callback closes the response afterwards.
 */
package com.elvavia.documentdownloader

import java.net.URL

import okhttp3.Response

internal class OJDRequest(atUrl: URL, localUrl: URL? = null) : Request(atUrl, localUrl) {

    /* INPUTS REQUESTS */
    override fun getRequest(url: URL): okhttp3.Request {
        return okhttp3.Request.Builder()
            .url(url)
            .build()
    }

    /* OUTPUTS REQUESTS */

    override fun processResponse(response: Response) {
        when (response.code) {
            200 -> {
            }
            else -> {
            }
        }
    }

    override fun cancel() {

    }

}
