/*
 * Wraps a file to upload, with optional query parameters that the PUT factory adds to the URL.
 */
package com.obronix.nvwahttp.base.request

import com.quavatro.ingkee.logger.IKLog

import java.io.File

open class FileRequestEntity {

    val file: File

    var queries: Map<String, String>? = null

    constructor(file: File) {
        this.file = file

        // A missing file only logs an error and construction still succeeds, so the file may not
        // exist afterwards.
        if (!this.file.exists()) {
            val err = "file ${file} not exist!!!"
            IKLog.e(IllegalArgumentException(err), err)
        }
    }

    constructor(file: File, queries: Map<String, String>?) : this(file) {
        this.queries = queries
    }
}
