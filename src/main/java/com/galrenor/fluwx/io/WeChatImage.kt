/*
 * Picks a concrete WeChatImage from a map of call parameters by its integer schema and passes it
 * the source and file suffix; callers then get the bytes through the suspending readByteArray.
 */
package com.galrenor.fluwx.io

import android.content.res.AssetFileDescriptor

import java.io.File

interface WeChatImage {

    val source: Any

    val suffix: String

    suspend fun readByteArray(): ByteArray

    companion object {
        fun createWeChatImage(params: Map<String, Any>, assetFileDescriptor: (assetPath: String) -> AssetFileDescriptor): WeChatImage {
            // A missing suffix becomes ".jpeg", while a present non-String value makes this cast
            // throw.
            val suffix = (params["suffix"] as String?) ?: ".jpeg"
            // schema: 0 network, 1 asset, 2 file, 3 memory; anything else falls back to network
            return when ((params["schema"] as? Int) ?: 0) {
                0 -> WeChatNetworkImage((params["source"] as? String) ?: "", suffix)
                // Asset paths go through the supplied resolver first, so a source of "img/a.png"
                // is wrapped as assetFileDescriptor("img/a.png").
                1 -> WeChatAssetImage(assetFileDescriptor((params["source"] as? String) ?: ""), suffix)
                2 -> WeChatFileImage(File((params["source"] as? String) ?: ""), suffix)
                3 -> WeChatMemoryImage((params["source"] as? ByteArray) ?: ByteArray(0), suffix)
                else -> WeChatNetworkImage((params["source"] as? String) ?: "", suffix)
            }
        }
    }
}
