package com.galrenor.fluwx.io

import java.io.File

/** 文件图片：从本地文件读取 */
class WeChatFileImage(override val source: File, override val suffix: String) : WeChatImage {

    override suspend fun readByteArray(): ByteArray = try {
        source.readBytes()
    } catch (e: Exception) {
        ByteArray(0)
    }
}
