/*
 * Reads an OkHttp response body fully into a String. It decodes with the Content-Type charset,
 * falling back to UTF-8, and returns null for a null response or body.
 */
package com.obronix.nvwahttp.base.utils

import java.io.IOException
import okhttp3.Response

fun Response?.bodyAsStr(): String? {
    this ?: return null
    val source = body()?.source()
    source?.apply {
        try {
            // Asks for the entire body to be buffered. An IOException is only printed, so whatever
            // was buffered before the failure is still decoded.
            this.request(Long.MAX_VALUE)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        var charset = Charsets.UTF_8
        val respConType = body()?.contentType()
        if (respConType != null) {
            charset = respConType.charset(Charsets.UTF_8) ?: Charsets.UTF_8
        }
        return source.buffer()?.readString(charset)
    }
    return null
}
