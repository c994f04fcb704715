package com.quavatro.iknetevaluator.model;

import com.quavatro.iknetevaluator.constaints.NetQualityType;

/**
 * 网络质量评估结果: 质量等级与时延、稳定性分数 (0~100, 越高越好)
 */
public class NetQualityReport {
    public int netQuality = NetQualityType.UNKNOWN;
    public int delayScore;
    public int stabilityScore;

    public String getNetQualityString() {
        return NetQualityType.getQualityTypeString(netQuality);
    }
}
