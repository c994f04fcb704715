/*
 * Holds the library's negative error codes for internal, server-data and bad-request failures.
 */
package com.obronix.nvwahttp.base.error

object ErrorCode {

    const val INNER_ERROR: Int = -1

    const val SERVER_DATA_ERROR: Int = -510

    const val BAD_REQUEST: Int = -470
}
