package com.galrenor.fluwx.io

import android.content.res.AssetFileDescriptor

/** 资源图片：从 flutter assets 读取 */
class WeChatAssetImage(override val source: AssetFileDescriptor, override val suffix: String) : WeChatImage {

    override suspend fun readByteArray(): ByteArray = try {
        source.createInputStream().use { it.readBytes() }
    } catch (e: Exception) {
        ByteArray(0)
    }
}
