package com.wellara.inke_channelinfo

/**
 * 渠道信息：渠道号、license id、广告追踪码
 */
class ChannelInfo(val channelCode: String?, val licenceId: String?, val adCode: String?) {

  override fun toString(): String {
    return "ChannelInfo{channelCode='$channelCode', licenceId='$licenceId', adCode='$adCode'}"
  }

  companion object {
    /** apk中没有渠道信息时使用（与inke sdk的默认渠道一致） */
    @JvmField
    val sDefaultChannelInfo = ChannelInfo("GF10000", "3000000000000000", "GF10000")
  }
}
