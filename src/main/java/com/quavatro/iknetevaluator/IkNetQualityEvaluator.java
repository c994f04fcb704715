/*
 * Keeps bounded in-memory histories of round-trip-time samples and turns them into cached network
 * scores. Samples enter through updateRttReport, which drops invalid ones and files each into the
 * queue for its own kind (HTTP, TCP or ping) and into the combined queue. Each score getter hands
 * ScoreUtils a snapshot copy of a queue and caches the result with its timestamp for 500 ms. The
 * delay and stability getters also accept a recent full quality report as their answer.
 */
package com.quavatro.iknetevaluator;

import android.content.Context;

import com.quavatro.iknetevaluator.constaints.NetQualityType;
import com.quavatro.iknetevaluator.model.HttpRttReport;
import com.quavatro.iknetevaluator.model.NetQualityReport;
import com.quavatro.iknetevaluator.model.PingRttReport;
import com.quavatro.iknetevaluator.model.RttReport;
import com.quavatro.iknetevaluator.model.TcpRttReport;
import com.quavatro.iknetevaluator.utils.CommonUtils;
import com.quavatro.iknetevaluator.utils.LogUtils;
import com.quavatro.iknetevaluator.utils.ScoreUtils;

import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

public class IkNetQualityEvaluator {
    public static final String TAG = "IkNetQualityEvaluator";
    public static IkNetQualityEvaluator sInstance =
            new IkNetQualityEvaluator();
    public Context mContext;
    public boolean isDebug = false;

    /**
     * The queues are concurrent so samples can be added while other threads take snapshot copies,
     * without locking.
     */
    public final ConcurrentLinkedQueue<HttpRttReport> httpRttReports =
            new ConcurrentLinkedQueue<>();
    public final ConcurrentLinkedQueue<TcpRttReport> tcpRttReports =
            new ConcurrentLinkedQueue<>();
    public final ConcurrentLinkedQueue<PingRttReport> pingRttReports =
            new ConcurrentLinkedQueue<>();
    /**
     * Receives every accepted sample of the three supported kinds in arrival order; the delay,
     * stability and full quality evaluations read this queue.
     */
    public final ConcurrentLinkedQueue<RttReport> allRttReports =
            new ConcurrentLinkedQueue<>();

    public volatile NetQualityReport qualityReport;

    /**
     * Each cached score is paired with a *RecordTime field below, and all are volatile so a value
     * written on one thread is visible to others.
     */
    public volatile int delayScore;

    public volatile int stabilityScore;

    public volatile int congestionScore;

    /**
     * Record times start at 0, so the first request for any score always computes, because the gap
     * to the current time far exceeds 500 ms.
     */
    public volatile long qualityReportRecordTime;

    public volatile long delayScoreRecordTime;

    public volatile long stabilityScoreRecordTime;

    public volatile long congestionScoreRecordTime;

    public static IkNetQualityEvaluator getInstance() {
        return sInstance;
    }

    public Context getContext() {
        // Only logs when init was not called; the caller still receives null.
        if (mContext == null) {
            LogUtils.e("need init first to use this lib.");
        }
        return mContext;
    }

    public LinkedList<HttpRttReport> getHttpRttReports() {
        // Copying gives the caller a snapshot it can iterate or modify while new samples keep
        // arriving.
        return new LinkedList<>(httpRttReports);
    }

    public int getLocalCongestionScore() {
        long curTime = System.currentTimeMillis();
        // A score computed at t=10000 is reused by a call at t=10499, while a call at t=10500
        // recomputes it.
        if (curTime - congestionScoreRecordTime < 500) {
            LogUtils.d("use last score.");
            return congestionScore;
        }
        // Reads only the HTTP samples, unlike the delay and stability scores, which read the
        // combined queue.
        congestionScore =
                ScoreUtils.calculateLocalCongestionScore(curTime, getHttpRttReports());
        congestionScoreRecordTime = curTime;
        return congestionScore;
    }

    public int getNetDelayScore() {
        long curTime = System.currentTimeMillis();
        if (curTime - delayScoreRecordTime < 500) {
            LogUtils.d("use last score.");
            return delayScore;
        } else if (curTime - qualityReportRecordTime < 500) {
            LogUtils.d("use last score.");
            return qualityReport.delayScore;
        }
        delayScore =
                ScoreUtils.calculateNetDelayScore(curTime, getRttReports());
        delayScoreRecordTime = curTime;
        return delayScore;
    }

    public NetQualityReport getNetQuality() {
        long curTime = System.currentTimeMillis();
        if (curTime - qualityReportRecordTime < 500) {
            LogUtils.d("use last result.");
            return qualityReport;
        }
        // Setting the report and its time together also feeds the fallback branches of the delay
        // and stability getters for the next 500 ms.
        qualityReport = ScoreUtils.evaluateNetQuality(curTime, getRttReports());
        qualityReportRecordTime = curTime;
        return qualityReport;
    }

    public String getNetQualityString() {
        return NetQualityType.getQualityTypeString(getNetQuality().netQuality);
    }

    public int getNetStabilityScore() {
        long curTime = System.currentTimeMillis();
        if (curTime - stabilityScoreRecordTime < 500) {
            LogUtils.d("use last score.");
            return stabilityScore;
        } else if (curTime - qualityReportRecordTime < 500) {
            LogUtils.d("use last score.");
            return qualityReport.stabilityScore;
        }
        stabilityScore =
                ScoreUtils.calculateNetStabilityScore(curTime, getRttReports());
        stabilityScoreRecordTime = curTime;
        return stabilityScore;
    }

    public LinkedList<PingRttReport> getPingRttReports() {
        return new LinkedList<>(pingRttReports);
    }

    public LinkedList<RttReport> getRttReports() {
        return new LinkedList<>(allRttReports);
    }

    public LinkedList<TcpRttReport> getTcpRttReports() {
        return new LinkedList<>(tcpRttReports);
    }

    public void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null.");
        }
        this.mContext = context;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public void updateRttReport(RttReport rttReport) {
        if (rttReport == null) {
            LogUtils.w("rttReport can not be null.");
            return;
        }
        // Rejects zero, negative and near-zero values, so a sample needs an rtt of at least 0.0001
        // ms to be kept.
        if (rttReport.rtt < 0.0001) {
            LogUtils.w("rtt is close to or below zero ms, just drop it as invalid data.");
            return;
        }
        // The size check comes before storing, so an HTTP sample without a positive size reaches
        // no queue.
        if (rttReport instanceof HttpRttReport
                && ((HttpRttReport) rttReport).sizeInKB <= 0) {
            LogUtils.w("sizeInKB is equal or below zero, just drop it as invalid data.");
            return;
        }
        addRttReport(rttReport);
        if (rttReport instanceof HttpRttReport) {
            LogUtils.d(String.format(Locale.US, "add %s report, rtt: %.3fms  size: %.2fkb, waitTime: %.3fms", rttReport.type, rttReport.rtt,
                    ((HttpRttReport) rttReport).sizeInKB,
                    ((HttpRttReport) rttReport).waitTime));
        } else {
            LogUtils.d(String.format(Locale.US, "add %s report, rtt: %.3fms", rttReport.type, rttReport.rtt));
        }
    }

    private void addRttReport(RttReport rttReport) {
        if (rttReport instanceof TcpRttReport) {
            // Each supported kind goes into its own queue with 50 as the limit argument, then into
            // the combined queue with 150.
            CommonUtils.addToList((TcpRttReport) rttReport, tcpRttReports,
                    50);
        } else if (rttReport instanceof PingRttReport) {
            CommonUtils.addToList((PingRttReport) rttReport,
                    pingRttReports, 50);
        } else if (rttReport instanceof HttpRttReport) {
            CommonUtils.addToList((HttpRttReport) rttReport,
                    httpRttReports, 50);
        } else {
            // Any other RttReport subtype stops here and reaches no queue; updateRttReport still
            // writes its debug log afterwards.
            return;
        }
        CommonUtils.addToList(rttReport, allRttReports,
                150);
    }
}
