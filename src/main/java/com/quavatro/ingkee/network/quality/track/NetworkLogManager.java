/*
 * Process-wide singleton that collects NetworkLogModel entries and sends them as one
 * "moni_network" track event. It reports when 30 entries have piled up, or, once
 * startForeBackgroundReport has been called, whenever the app goes to the background. One
 * TrackMoniNetwork instance is reused for every batch: start_time is stamped at a batch's first
 * entry, and end_time and net_infos are filled at report time. Adding, reporting and clearing are
 * synchronized on the manager.
 */
package com.quavatro.ingkee.network.quality.track;

import android.text.TextUtils;

import com.syvoria.utils.iklifecycle.ForeBackgroundListener;
import com.syvoria.utils.iklifecycle.IKLifecycleMonitor;
import com.quavatro.ingkee.json.Jsons;
import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.tracker.Trackers;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkLogManager {

    /**
     * Batch size: the add that brings the list to 30 entries reports and then empties it.
     */
    private static final int mLimit = 30;

    private static final NetworkLogManager sInstance = new NetworkLogManager();

    public static NetworkLogManager getInstance() {
        return sInstance;
    }

    private final AtomicBoolean backgroundReportFlag = new AtomicBoolean(false);

    private final CopyOnWriteArrayList<NetworkLogModel> networkLogList = new CopyOnWriteArrayList<>();

    private final TrackMoniNetwork trackMoniNetworkStub = new TrackMoniNetwork();

    private NetworkLogManager() {
    }

    public CopyOnWriteArrayList<NetworkLogModel> getNetworkLogList() {
        return networkLogList;
    }

    public synchronized void addNetworkLogModel(NetworkLogModel networkLogModel) {
        getNetworkLogList().add(networkLogModel);
        // A size of 1 means this is the first entry since the last clear, so this batch's start
        // time is taken here.
        if (getNetworkLogList().size() <= 1) {
            trackMoniNetworkStub.start_time = String.valueOf(System.currentTimeMillis());
        }
        if (getNetworkLogList().size() >= mLimit) {
            reportNetworkLog();
            clearNetworkLogModel();
        }
    }

    public synchronized void clearNetworkLogModel() {
        getNetworkLogList().clear();
    }

    public synchronized void reportNetworkLog() {
        CopyOnWriteArrayList<NetworkLogModel> networkLogs = getNetworkLogList();
        if (networkLogs == null) {
            return;
        }
        int count = networkLogs.size();
        if (count <= 0) {
            return;
        }
        // Falls back to the report time when no start time was recorded, as with entries added
        // directly through getNetworkLogList.
        if (TextUtils.isEmpty(trackMoniNetworkStub.start_time)) {
            trackMoniNetworkStub.start_time = String.valueOf(System.currentTimeMillis());
        }
        trackMoniNetworkStub.net_infos = Jsons.toJson(networkLogs);
        trackMoniNetworkStub.end_time = String.valueOf(System.currentTimeMillis());
        // A missing tracker config is only logged; the data is still passed to sendTrackData.
        if (Trackers.getInstance().getTrackerConfig() == null) {
            IKLog.w("NetworkQuality", "Please init Trackers first!!!");
        }
        Trackers.getInstance().sendTrackData(trackMoniNetworkStub, "moni_network", "quality");
        IKLog.d("NetworkQuality", "report network log, count = " + count);
    }

    public void startForeBackgroundReport() {
        // compareAndSet lets only the first call register the listener; later calls do nothing.
        if (backgroundReportFlag.compareAndSet(false, true)) {
            IKLifecycleMonitor.getInstance().registerForeBackgroundListener(new ForeBackgroundListener() {
                @Override
                public void onForeground() {
                }

                @Override
                public void onBackground() {
                    //进入后台后,上报日志
                    NetworkLogManager.this.reportNetworkLog();
                    NetworkLogManager.this.clearNetworkLogModel();
                }
            });
        }
    }
}
