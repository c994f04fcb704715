package com.wellara.luban.radar.core.exception

/**
 * 鲁班雷达使用异常
 */
class LubanRadarException(message: String) : RuntimeException(message)
