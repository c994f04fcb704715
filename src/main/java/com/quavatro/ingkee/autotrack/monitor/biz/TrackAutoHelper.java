/*
 * Turns page start and end calls for any controller object into timed BehaviorModel records. A
 * start stores a PageInfo in autoPageInfos under getViewKey(controller) and adds a BehaviorModel
 * to BehaviorInfoManager. The matching end finds the PageInfo by the same key, stamps times on the
 * newest model and notifies the behavior monitor. Page starts chain refer strings through
 * autoLastPageRefer. Dialog starts take the previous name from the newest model, and dialog ends
 * also pop that model. Ends must receive the same controller as the start, because the key
 * includes its hashCode.
 */
package com.quavatro.ingkee.autotrack.monitor.biz;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.quavatro.ingkee.autotrack.AutoTrackManager;
import com.quavatro.ingkee.autotrack.monitor.model.BehaviorModel;
import com.quavatro.ingkee.autotrack.monitor.model.PageModel;
import com.quavatro.ingkee.autotrack.utils.AutoTrackLogger;

import java.util.HashMap;

public class TrackAutoHelper {


    public static TrackAutoHelper sInstance;
    /**
     * Main-looper handler, so the delayed removal in dropPageInfo runs on the UI thread.
     */
    public static Handler myHandler = new Handler(Looper.getMainLooper());

    public static TrackAutoHelper getInstance() {
        if (sInstance == null) {
            synchronized (TrackAutoHelper.class) {
                if (sInstance == null) {
                    sInstance = new TrackAutoHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * PageInfo per live page keyed by getViewKey. An entry leaves the map on end, through
     * dropPageInfo, or when its view detaches.
     */
    public HashMap<String, TrackIntegrator.PageInfo> autoPageInfos = new HashMap<>();
    /**
     * Id of the last started page; dialog starts do not change it.
     */
    public String autoLastPageRefer = null;


    /**
     * 保存页面信息
     */
    private void putPageInfo(String controller, TrackIntegrator.PageInfo pageInfo) {
        autoPageInfos.put(controller, pageInfo);
    }

    /**
     * 生成页面唯一id,优先取View的tag,如果没设置取控制器名
     *
     * @param controller view/activity etc...
     */
    private String getPageId(Object controller) {

        if (controller == null) {
            return "";
        }

        if (controller instanceof View) {
            View view = (View) controller;
            String pageId = TrackIntegrator.getInstance().getViewTag(view);
            if (!TextUtils.isEmpty(pageId)) {
                return pageId;
            }
        }

        return controller.getClass().getName();
    }

    /**
     * Writes onto whichever model is newest, not one tied to this PageInfo. Stay time uses the
     * PageInfo start, e.g. 10000 to 12500 gives 2500. With no current model, nothing is reported.
     */
    private void recordBehavior(TrackIntegrator.PageInfo pageInfo, long endTime) {

        BehaviorModel behaviorModel = BehaviorInfoManager.getInstance().getCurBehaviorModel();
        if (behaviorModel == null) {
            return;
        }
        behaviorModel.refer = pageInfo.refer;
        PageModel pageModel = behaviorModel.pageModel;
        if (pageModel != null) {
            pageModel.endTime = endTime;
            pageModel.stayTime = endTime - pageInfo.pageStartTime10;
        }
        behaviorModel.pageModel = pageModel;
        AutoTrackManager.getInstance().getBehaviorMonitor().notifyPageEvent(BehaviorInfoManager.getInstance().getCurBehaviorModel());
    }

    /**
     * Pops the newest model, which is the dialog's own as long as nothing was added after its
     * start.
     */
    private void removeCurDialogBehaviorModel() {
        BehaviorModel behaviorModel = BehaviorInfoManager.getInstance().getCurBehaviorModel();
        BehaviorInfoManager.getInstance().removeCurBehaviorModel(behaviorModel);
    }


    /**
     * Removes the entry one second later without recording anything; does nothing if no entry
     * exists.
     */
    public void dropPageInfo(final Object controller) {
        if (controller == null) {
            return;
        }
        final String key = getViewKey(controller);
        if (key == null) {
            return;
        }

        TrackIntegrator.PageInfo pageInfo = autoPageInfos.get(key);
        if (pageInfo == null) {
            return;
        }

        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                autoPageInfos.remove(key);
            }
        }, 1000);

    }

    /**
     * A String controller gives itself plus its hash, e.g. "a" gives "a97". Any other object gives
     * class name, "@" and hashCode, so equal strings share a key.
     */
    public String getViewKey(Object controller) {
        if (controller == null) {
            return null;
        }
        String key = null;
        if (controller instanceof String) {
            key = (String) controller + controller.hashCode();
        } else {
            key = controller.getClass().getName() + "@" + controller.hashCode();
        }
        return key;
    }

    public void logAutoBehaviorDialogPageEnd(Object controller) {

        if (controller == null) {
            return;
        }

        String key = getViewKey(controller);

        if (TextUtils.isEmpty(key)) {
            return;
        }

        TrackIntegrator.PageInfo pageInfo = autoPageInfos.get(key);
        if (pageInfo == null) {
            return;
        }

        long endTime = System.currentTimeMillis();
        // An entry already marked ended is reported again and its dialog model popped. The entry
        // stays in the map and its stay time is not recomputed.
        if (pageInfo.isEnd) {
            recordBehavior(pageInfo, endTime);
            removeCurDialogBehaviorModel();
            return;
        }

        pageInfo.isEnd = true;
        // E.g. start 5000 and end 8000 give pageStayTime 3000.
        pageInfo.pageStayTime = endTime - pageInfo.pageStartTime10;
        recordBehavior(pageInfo, endTime);
        // Removed after recording, so a second end for the same controller finds nothing and
        // returns early.
        autoPageInfos.remove(key);
        removeCurDialogBehaviorModel();
    }

    public void logAutoBehaviorDialogPageStart(Object controller) {

        if (controller == null) {
            return;
        }

        String key = getViewKey(controller);

        if (TextUtils.isEmpty(key)) {
            return;
        }

        String pageId = getPageId(controller);
        // Refer comes from the newest model's page name, e.g. "MainActivity->ShareDialog".
        // autoLastPageRefer is not touched, so the next page start still refers to the page
        // beneath the dialog.
        BehaviorModel lastBehaviorModel = BehaviorInfoManager.getInstance().getCurBehaviorModel();
        String lastPageName = "";
        if (lastBehaviorModel != null) {
            lastPageName = lastBehaviorModel.pageModel.pageName;
        }
        TrackIntegrator.PageInfo pageInfo = new TrackIntegrator.PageInfo();
        pageInfo.pageStartTime10 = System.currentTimeMillis();
        pageInfo.pageId = pageId;
        pageInfo.refer = lastPageName + "->" + pageId;
        putPageInfo(key, pageInfo);

        BehaviorModel model = new BehaviorModel();
        PageModel pageModel = new PageModel();
        pageModel.pageName = pageInfo.pageId;
        pageModel.startTime = pageInfo.pageStartTime10;
        model.pageModel = pageModel;
        // This model is the one that recordBehavior and removeCurDialogBehaviorModel later act on
        // at dialog end.
        BehaviorInfoManager.getInstance().addBehaviorModel(model);
    }

    public void logAutoBehavorPageEnd(Object controller) {
        if (controller == null) {
            return;
        }

        String key = getViewKey(controller);

        if (TextUtils.isEmpty(key)) {
            return;
        }

        TrackIntegrator.PageInfo pageInfo = autoPageInfos.get(key);
        if (pageInfo == null) {
            return;
        }

        long endTime = System.currentTimeMillis();

        // Already ended: report again but keep the entry; unlike dialogs, no model is popped.
        if (pageInfo.isEnd) {
            recordBehavior(pageInfo, endTime);
            return;
        }

        pageInfo.isEnd = true;
        pageInfo.pageStayTime = endTime - pageInfo.pageStartTime10;
        recordBehavior(pageInfo, endTime);
        autoPageInfos.remove(key);
    }

    public void logAutoBehavorPageStart(Object controller) {
        if (controller == null) {
            return;
        }

        final String key = getViewKey(controller);

        if (TextUtils.isEmpty(key)) {
            return;
        }

        String pageId = getPageId(controller);
        // The first page start has no predecessor, giving e.g. "HomeLauncher->MainActivity"; the
        // next start gives "MainActivity->DetailActivity".
        if (TextUtils.isEmpty(autoLastPageRefer)) {
            autoLastPageRefer = "HomeLauncher";
        }
        TrackIntegrator.PageInfo pageInfo = new TrackIntegrator.PageInfo();
        pageInfo.pageStartTime10 = System.currentTimeMillis();
        pageInfo.pageId = pageId;
        pageInfo.refer = autoLastPageRefer + "->" + pageId;
        autoLastPageRefer = pageId;
        putPageInfo(key, pageInfo);

        BehaviorModel model = new BehaviorModel();
        PageModel pageModel = new PageModel();
        pageModel.pageName = pageInfo.pageId;
        pageModel.startTime = pageInfo.pageStartTime10;
        model.pageModel = pageModel;
        BehaviorInfoManager.getInstance().addBehaviorModel(model);

        try {
            // For views, detaching from the window drops the PageInfo, so a later end call records
            // nothing. A new listener is added on each start call.
            if (controller instanceof View) {
                final View view = (View) controller;
                view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        autoPageInfos.remove(key);
                    }
                });
            }
        } catch (Throwable e) {
            AutoTrackLogger.e(e.toString());
        }
    }
}
