package com.obronix.nvwahttp.base.error

/**
 * 请求数据类不合要求 (缺少 @Request 注解, urlKey 为空, 取不到 url)
 */
class BadRequestException(msg: String) : Exception(msg)
