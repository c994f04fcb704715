package com.obronix.nvwahttp.base

import okhttp3.Headers

/**
 * 网络请求元数据类
 * 网络请求的原始返回 Str，及跟请求有关的元数据
 */
class RspMeta(
    @JvmField val originStr: String,
    @JvmField val traceId: String,
    @JvmField val headers: Headers
)
