package com.galrenor.fluwx.io

/** 内存图片：Dart 直接传来的字节 */
class WeChatMemoryImage(override val source: ByteArray, override val suffix: String) : WeChatImage {

    override suspend fun readByteArray(): ByteArray = source
}
