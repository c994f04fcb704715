package com.obronix.nvwahttp.base.error

/**
 * 回包或请求参数无法处理
 */
class BadResponseException(msg: String, cause: Throwable? = null) : RuntimeException(msg, cause)
