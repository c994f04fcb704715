/*
 * Keeps the page behavior records as a list used like a stack, with the newest page last. Page
 * starts add a BehaviorModel and page ends read or remove the last one. saveBehavorLog closes the
 * timing of the current record and passes it to the behavior monitor. Click events go to a single
 * optional listener.
 */
package com.quavatro.ingkee.autotrack.monitor.biz;

import com.quavatro.ingkee.autotrack.AutoTrackManager;
import com.quavatro.ingkee.autotrack.monitor.api.BehaviorMonitor;
import com.quavatro.ingkee.autotrack.monitor.model.BehaviorModel;
import com.quavatro.ingkee.autotrack.monitor.model.ClickModel;

import java.util.ArrayList;

public class BehaviorInfoManager {

    public ArrayList<BehaviorModel> mBehaviorModels;

  public BehaviorMonitor.ClickEventListener clickEventListener;

    public static BehaviorInfoManager getInstance() {
        return sInstance;
    }

    /**
     * Created when the class is initialized, so getInstance never returns null.
     */
    public static final BehaviorInfoManager sInstance = new BehaviorInfoManager();

    public BehaviorInfoManager() {
        mBehaviorModels = new ArrayList<>();
    }

    /**
     * Null models are dropped, so this path never stores null.
     */
    public synchronized void addBehaviorModel(BehaviorModel model) {
        if (mBehaviorModels == null) {
            return;
        }
        if (model == null) {
            return;
        }
        mBehaviorModels.add(model);
    }

    public synchronized void clearBehaviorModels() {
        if (mBehaviorModels == null) {
            return;
        }
        mBehaviorModels.clear();
    }

    public ArrayList<BehaviorModel> getBehaviorModels() {
        return mBehaviorModels;
    }

  /**
   * Returns the most recently added model, which is the newest page, or null when the list is
   * empty.
   */
  public BehaviorModel getCurBehaviorModel() {
    if (mBehaviorModels != null) {
      int size = mBehaviorModels.size();
      if (size > 0) {
        return mBehaviorModels.get(size - 1);
      }
    }
    return null;
  }

  public void notifyClickEvent(ClickModel clickModel, int state) {
    if (clickEventListener != null) {
      clickEventListener.onClickEvent(clickModel, state);
    }
  }

  /**
   * List.remove(Object) uses equals and removes the first match; returns false if the model is
   * absent.
   */
  public boolean removeCurBehaviorModel(BehaviorModel model) {
    if (mBehaviorModels == null || model == null) {
      return false;
    }
    return mBehaviorModels.remove(model);
  }
  // 发送上次页面日志
  public void saveBehavorLog() {
    try {
      if (getCurBehaviorModel() != null) {
        BehaviorModel model = getCurBehaviorModel();
        if (model != null && model.pageModel != null) {
          long endTime = System.currentTimeMillis();
          model.pageModel.endTime = endTime;
          model.pageModel.stayTime = endTime - model.pageModel.startTime;
        }
        AutoTrackManager.getInstance().getBehaviorMonitor().notifyPageEvent(model);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Replaces any previous listener; only one is held at a time.
   */
  public void setOnClickListener(BehaviorMonitor.ClickEventListener listener) {
    clickEventListener = listener;
  }
}
