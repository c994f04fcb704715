package com.quavatro.iknetevaluator.constaints;

/**
 * 网络质量等级
 */
public class NetQualityType {
    public static final int UNKNOWN = 0;
    public static final int EXCELLENT = 1;
    public static final int GOOD = 2;
    public static final int MODERATE = 3;
    public static final int POOR = 4;
    public static final int BAD = 5;

    public static String getQualityTypeString(int type) {
        switch (type) {
            case EXCELLENT:
                return "excellent";
            case GOOD:
                return "good";
            case MODERATE:
                return "moderate";
            case POOR:
                return "poor";
            case BAD:
                return "bad";
            default:
                return "unknown";
        }
    }
}
