/*
 * Holds mutable probe settings with defaults (off, zero counts, empty host list) that subclasses
 * can extend.
 */
package com.wellara.luban.radar.core.base

/**
 * @description: 拨测配置文件基本模型
 */
open class BaseConfigModel(
    var open: Boolean = false,
    var total: Long = 0L,
    var interval: Long = 0L,
    var hosts: List<String> = ArrayList()
) {

    /**
     * The class name is fixed text, so subclasses print as BaseConfigModel.
     */
    override fun toString(): String {
        return "BaseConfigModel(open=$open, total=$total, interval=$interval, hosts=$hosts)"
    }
}
