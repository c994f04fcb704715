package com.quavatro.iknetevaluator.utils;

import com.quavatro.iknetevaluator.constaints.NetQualityType;
import com.quavatro.iknetevaluator.model.HttpRttReport;
import com.quavatro.iknetevaluator.model.NetQualityReport;
import com.quavatro.iknetevaluator.model.RttReport;

import java.util.ArrayList;
import java.util.List;

/**
 * 分数计算, 只用最近 {@link #WINDOW_MS} 内的记录; 分数 0~100, 越高越好:
 * <ul>
 * <li>时延分: 平均 rtt 不高于 {@link #GOOD_RTT_MS} 为 100, 不低于 {@link #BAD_RTT_MS} 为 0, 其间线性</li>
 * <li>稳定分: 100 * (1 - rtt 的变异系数), 少于两条记录为 100</li>
 * <li>本地拥塞分: 平均本地等待时间不高于 0 为 100, 不低于 {@link #BAD_WAIT_MS} 为 0, 其间线性</li>
 * <li>质量等级: 综合分 = 0.7 * 时延分 + 0.3 * 稳定分, 按 80/60/40/20 分档; 无记录为 UNKNOWN</li>
 * </ul>
 */
public class ScoreUtils {
    public static final long WINDOW_MS = 5 * 60 * 1000;
    public static final double GOOD_RTT_MS = 100;
    public static final double BAD_RTT_MS = 3000;
    public static final double BAD_WAIT_MS = 1000;

    private static <T extends RttReport> List<T> recent(long curTime, List<T> reports) {
        List<T> result = new ArrayList<>();
        for (T report : reports) {
            if (curTime - report.time <= WINDOW_MS) {
                result.add(report);
            }
        }
        return result;
    }

    private static int linear(double value, double best, double worst) {
        if (value <= best) {
            return 100;
        }
        if (value >= worst) {
            return 0;
        }
        return (int) Math.round(100 * (worst - value) / (worst - best));
    }

    private static double averageRtt(List<? extends RttReport> reports) {
        double sum = 0;
        for (RttReport report : reports) {
            sum += report.rtt;
        }
        return sum / reports.size();
    }

    public static int calculateNetDelayScore(long curTime, List<RttReport> reports) {
        List<RttReport> recent = recent(curTime, reports);
        if (recent.isEmpty()) {
            return 0;
        }
        return linear(averageRtt(recent), GOOD_RTT_MS, BAD_RTT_MS);
    }

    public static int calculateNetStabilityScore(long curTime, List<RttReport> reports) {
        List<RttReport> recent = recent(curTime, reports);
        if (recent.size() < 2) {
            return recent.isEmpty() ? 0 : 100;
        }
        double mean = averageRtt(recent);
        double variance = 0;
        for (RttReport report : recent) {
            variance += (report.rtt - mean) * (report.rtt - mean);
        }
        double cv = Math.sqrt(variance / recent.size()) / mean;
        return (int) Math.round(100 * Math.max(0, 1 - cv));
    }

    public static int calculateLocalCongestionScore(long curTime, List<HttpRttReport> reports) {
        List<HttpRttReport> recent = recent(curTime, reports);
        if (recent.isEmpty()) {
            return 100;
        }
        double sum = 0;
        for (HttpRttReport report : recent) {
            sum += report.waitTime;
        }
        return linear(sum / recent.size(), 0, BAD_WAIT_MS);
    }

    public static NetQualityReport evaluateNetQuality(long curTime, List<RttReport> reports) {
        NetQualityReport report = new NetQualityReport();
        if (recent(curTime, reports).isEmpty()) {
            return report;
        }
        report.delayScore = calculateNetDelayScore(curTime, reports);
        report.stabilityScore = calculateNetStabilityScore(curTime, reports);
        double score = 0.7 * report.delayScore + 0.3 * report.stabilityScore;
        report.netQuality = score >= 80 ? NetQualityType.EXCELLENT
                : score >= 60 ? NetQualityType.GOOD
                : score >= 40 ? NetQualityType.MODERATE
                : score >= 20 ? NetQualityType.POOR : NetQualityType.BAD;
        return report;
    }
}
