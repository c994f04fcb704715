/*
 * Tracks activity lifecycle and dialog events for auto-tracking through one lazily created
 * singleton. On resume it stores an ActionInfo pairing a weak reference to the activity with its
 * entry time and the previously resumed page's class name. On create it stamps the creation time,
 * and display uses that stamp to measure launch time. Pause, resume and dialog show or dismiss
 * forward page start and end logging to TrackAutoHelper. Destroy schedules removal of the page's
 * pageInfos entry one second later on the main thread.
 */
package com.quavatro.ingkee.autotrack.monitor.biz;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class TrackIntegrator {
  /**
   * A launchTime of -1 means launch time has not been measured for this resume; the private
   * constructor means only TrackIntegrator creates instances.
   */
  public class ActionInfo {

    public String entryTime;
    public String sourceId;

    public long launchTime = -1;
    public long startTimestamp;

    private ActionInfo() {
    }
  }

  public static class PageInfo {
    public long pageStartTime10;
    public String pageId;
    public long pageStayTime;
    public String refer;
    public boolean isEnd = false;

    @Override
    public String toString() {
      String str = "pageStartTime10:" + pageStartTime10 + "|pageId:" + pageId + "|pageStayTime:" + pageStayTime + "|refer:" + refer + "|isEnd:" + isEnd;
      return "" + str;
    }
  }

  public static final String TAG = "TrackIntegrator";

  /**
   * Created on the first getInstance call; getInstance is synchronized on the class, so concurrent
   * first calls get one instance.
   */
  public static TrackIntegrator INSTANCE = null;

  /**
   * Bound to the main looper, so delayed pageInfos removals run on the UI thread.
   */
  public static Handler myHandler = new Handler(Looper.getMainLooper());

  //共后面记录用
  public static String lastViewName = null;
  public static String lastTrackPage = null;

  /**
   * Replaced on each resume; the weak reference lets the last resumed activity be collected while
   * still referenced here.
   */
  public Pair<WeakReference<Object>, ActionInfo> activeActivityInfo = null;

  // 临时存放pageinfo的地方，关联页面
  public HashMap<String, PageInfo> pageInfos = new HashMap<>();

  public WeakReference<Activity> creatingActivity = null;
  public long creatingActivityTime = -1;
  /**
   * Holds -1 from each create until the first matching display measures it.
   */
  public long creatingActivityLaunchTime = -1;

  public ClickInterceptorManager clickInterceptorManager = new ClickInterceptorManager();

  public synchronized static TrackIntegrator getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new TrackIntegrator();
    }
    return INSTANCE;
  }

  public void createActivity(Activity activity) {

    if (activity == null || activity.isFinishing()) {
      return;
    }

    creatingActivity = new WeakReference<Activity>(activity);
    creatingActivityTime = System.currentTimeMillis();
    creatingActivityLaunchTime = -1;
  }

  /**
   * dropPageInfo runs before the null check, so it is also called with null.
   */
  public void destoryActivity(Activity weakActivity) {

    // 保险一下，清掉一些关联页面信息
    TrackAutoHelper.getInstance().dropPageInfo(weakActivity);

    if (weakActivity == null) {
      return;
    }

    final String key = TrackAutoHelper.getInstance().getViewKey(weakActivity);

    if (key == null) {
      return;
    }

    PageInfo pageInfo = pageInfos.get(key);
    // Removal is scheduled only when an entry exists for this activity's key.
    if (pageInfo == null) {
      return;
    }

    // 延时1s移除页面信息
    myHandler.postDelayed(new Runnable() {

      @Override
      public void run() {
        pageInfos.remove(key);

      }
    }, 1000);
  }

  public void dialogDismiss(Object object) {
    TrackAutoHelper.getInstance().logAutoBehaviorDialogPageEnd(object);
    TrackAutoHelper.getInstance().dropPageInfo(object);
  }

  public void dialogShow(Object object) {
    TrackAutoHelper.getInstance().logAutoBehaviorDialogPageStart(object);
  }

  public void displayActivity(Activity weakActivity) {

    if (weakActivity == null || weakActivity.isFinishing()) {
      return;
    }

    if (activeActivityInfo == null) {
      return;
    }

    Object activity = activeActivityInfo.first.get();

    Activity currentActivity = creatingActivity == null ? null : creatingActivity.get();

    // Launch time is measured only when the displayed activity is the same instance as both the
    // last resumed and the last created one; a mismatch or cleared weak reference returns early.
    if (activity == null || activity != weakActivity || weakActivity != currentActivity) {
      return;
    }

    // Example: created at 1000 ms and displayed at 1350 ms gives 350; later displays keep it until
    // the next create resets it to -1.
    if (creatingActivityLaunchTime == -1) {
      creatingActivityLaunchTime = System.currentTimeMillis() - creatingActivityTime;
    }

    ActionInfo info = activeActivityInfo.second;
    // Only the first measured value is stored for each resume, since a new ActionInfo starts at
    // -1.
    if (info.launchTime == -1) {
      info.launchTime = creatingActivityLaunchTime;
    }
  }

  public ClickInterceptorManager getClickInterceptorManager() {
    return clickInterceptorManager;
  }

  // 获取View.getTag()，取不到返回null
  public String getViewTag(View view) {
    if (view == null) {
      return null;
    }
    Object obj = view.getTag();
    return obj != null ? obj.toString() : null;
  }

  public void pauseActivity(Activity activity) {
    if (activity == null) {
      return;
    }
    lastViewName = activity.getClass().getName();
    //发送上次页面日志
    TrackAutoHelper.getInstance().logAutoBehavorPageEnd(activity);
  }

  public void resumeActivity(Activity activity) {

    if (activity == null || activity.isFinishing()) {
      return;
    }

    ActionInfo info = new ActionInfo();
    // A new formatter is built on each call, using the default locale and time zone.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    info.startTimestamp = System.currentTimeMillis();
    info.entryTime = format.format(new Date());
    // sourceId is the class name of the previously resumed activity, or null on the first resume,
    // because lastTrackPage is updated only afterwards.
    info.sourceId = lastTrackPage;
    activeActivityInfo = new Pair<WeakReference<Object>, ActionInfo>(new WeakReference<Object>(activity), info);

    // 更新页面变量
    lastTrackPage = activity.getClass().getName();

    TrackAutoHelper.getInstance().logAutoBehavorPageStart(activity);
  }
}
