package com.wellara.luban.radar.core.common

import com.google.gson.Gson

private val gson = Gson()

/**
 * 拨测地址列表: 地址列表重复 times 轮
 */
fun repeatElements(elements: List<String>, times: Long): List<String> {
    val result = ArrayList<String>()
    for (i in 0 until times) {
        result.addAll(elements)
    }
    return result
}

/**
 * 拨测任务唯一Id: 父任务标识-类型-序号
 */
fun taskId(parentTag: String, seq: Int, type: String): String = "$parentTag-$type-$seq"

fun toJsonStr(any: Any?): String = gson.toJson(any)

@JvmName("anyToJsonStr")
fun Any?.toJsonStr(): String = gson.toJson(this)

fun String.safelyToInt(default: Int = 0): Int = trim().toIntOrNull() ?: default

fun String.safelyToFloat(default: Float = 0f): Float = trim().toFloatOrNull() ?: default
