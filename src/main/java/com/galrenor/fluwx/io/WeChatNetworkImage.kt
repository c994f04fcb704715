package com.galrenor.fluwx.io

import java.net.URL

/** 网络图片：从 url 下载 */
class WeChatNetworkImage(override val source: String, override val suffix: String) : WeChatImage {

    override suspend fun readByteArray(): ByteArray = try {
        URL(source).openStream().use { it.readBytes() }
    } catch (e: Exception) {
        ByteArray(0)
    }
}
