/*
 * Does the same job as the other monitor, but keeps page state in the PageManager singleton
 * instead of instance fields. Activity page models are stored under activity.toString(), and
 * dialog models are added to and removed from PageManager as current child models. Open and close
 * events use PageManager's current models as the previous and closing pages. The foreground check
 * reads ActivityHelper.foregroundCount, which nothing in this file changes. startMonitor registers
 * activity and dialog callbacks under "monitor_behavior", and stopMonitor unregisters both.
 */
package com.quavatro.ingkee.autotrack.monitor.impl;

import android.app.Activity;

import com.quavatro.ingkee.autotrack.monitor.api.BehaviorMonitor;
import com.quavatro.ingkee.autotrack.monitor.biz.BehaviorInfoManager;
import com.quavatro.ingkee.autotrack.monitor.biz.TrackAgentManager;
import com.quavatro.ingkee.autotrack.monitor.biz.TrackIntegrator;
import com.quavatro.ingkee.autotrack.monitor.manager.PageManager;
import com.quavatro.ingkee.autotrack.monitor.manager.PageViewManager;
import com.quavatro.ingkee.autotrack.monitor.model.BehaviorModel;
import com.quavatro.ingkee.autotrack.monitor.model.PageModel;
import com.quavatro.ingkee.autotrack.monitor.utils.ActivityCollections;
import com.quavatro.ingkee.autotrack.monitor.utils.ActivityHelper;
import com.quavatro.ingkee.autotrack.monitor.utils.DialogHelper;
import com.quavatro.ingkee.tracker.utils.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Behavior Monitor
 */
public class NewBehaviorMonitorImpl implements BehaviorMonitor {

    /**
     * Set by startMonitor and cleared by stopMonitor, together with the external listener below.
     */
    public BehaviorListener mBehaviorListener;
    public BehaviorListener mExtBehaviorListener;
    /**
     * This is the only page state held on the instance. It is used to attach dialogs to the
     * activity that last resumed.
     */
    public WeakReference<Activity> currentActivity;

    @Override
    public PageModel getPageInfo() {
        // Prefers PageManager's current dialog model and falls back to its current page model.
        // Because both live in a singleton, any instance sees the same answer.
        PageModel pageModel = PageManager.getInstance().getCurrentChildPageModel();
        if (pageModel == null) {
            pageModel = PageManager.getInstance().getCurrentPageModel();
        }
        return pageModel;
    }

    @Override
    public void notifyPageEvent(BehaviorModel behaviorModel) {
        if (mBehaviorListener != null) {
            mBehaviorListener.onBehaviorChange(behaviorModel);
        }

        if (mExtBehaviorListener != null) {
            mExtBehaviorListener.onBehaviorChange(behaviorModel);
        }
    }

    @Override
    public void setExtBehaviorListener(BehaviorListener extBehaviorListener) {
        mExtBehaviorListener = extBehaviorListener;
    }

    @Override
    public void startMonitor(BehaviorListener behaviorListener,
                             PageOpenListener pageOpenListener,
                             PageCloseListener pageCloseListener,
                             ClickEventListener clickEventListener,
                             AppBackgroundListener appBackgroundListener) {
        mBehaviorListener = behaviorListener;
        // setup on click listener
        BehaviorInfoManager.getInstance().setOnClickListener(clickEventListener);
        // Life callback
        ActivityHelper.getInstance().registerLifeCallback("monitor_behavior", new ActivityHelper.ActivityLifeCallback() {
            @Override
            public void onActivityCreate(Activity activity) {
                ActivityCollections.getInstance().recordActivity(activity);
                // for agent
                TrackAgentManager.getInstance().getAgent().onActivityCreate(activity);
            }

            @Override
            public void onActivityDestroy(Activity activity) {
                clearChildPage(activity);
                // Removes the model by activity.toString(), the same key used on resume, so each
                // activity instance has its own entry.
                PageManager.getInstance().removePageModel(activity.toString());
                // for agent
                TrackAgentManager.getInstance().getAgent().onActivityDestroy(activity);
                ActivityCollections.getInstance().removeActivity(activity.getClass().getName());
            }

            @Override
            public void onActivityStart(Activity activity) {
                // Only reads the shared counter; this class never increments it, so foreground
                // detection relies on ActivityHelper keeping the count.
                if (ActivityHelper.foregroundCount <= 0) {
                    // app foreground
                    ActivityHelper.getInstance().setBackground(false);
                    if (appBackgroundListener != null) appBackgroundListener.onAppBackground(false);
                }
            }

            @Override
            public void onActivityResume(Activity activity) {
                // A plain assignment on each resume; onActivityStop null-checks this field before
                // clearing it.
                currentActivity = new WeakReference<Activity>(activity);

                // for agent
                TrackAgentManager.getInstance().getAgent().onActivityResume(activity);

                // Read before the new model is added, so the open event gets the page that was
                // current until now; that is null on the first resume.
                PageModel lastActivityPageModel = PageManager.getInstance().getCurrentPageModel();
                PageModel curActivityPageModel = new PageModel();
                curActivityPageModel.pageName = activity.getClass().getName();
                curActivityPageModel.startTime = System.currentTimeMillis();
                if (pageOpenListener != null) {
                    pageOpenListener.onPageOpenEvent(curActivityPageModel, lastActivityPageModel);
                }
                // Stored only after the listener has run, so getCurrentPageModel inside the
                // listener still returns the previous page.
                PageManager.getInstance().addPageModel(activity.toString(), curActivityPageModel);

                // 窗口显示
                openChildPage(activity, pageOpenListener);
            }

            @Override
            public void onActivityPause(Activity activity) {
                // 窗口关闭
                closeChildPage(activity, pageCloseListener);

                // for agent
                TrackAgentManager.getInstance().getAgent().onActivityPause(activity);

                // Closes whatever PageManager reports as the current page, rather than looking up
                // this activity's key.
                PageModel pageModel = PageManager.getInstance().getCurrentPageModel();
                if (pageCloseListener != null && pageModel != null) {
                    pageModel.endTime = System.currentTimeMillis();
                    pageModel.stayTime = pageModel.endTime - pageModel.startTime;
                    pageCloseListener.onPageCloseEvent(pageModel);
                }
            }

            @Override
            public void onActivityStop(Activity activity) {
                // The null check covers a stop that arrives before any resume has set the
                // reference.
                if (currentActivity != null && activity == currentActivity.get()) {
                    currentActivity.clear();
                }

                // Unlike onActivityStart, the counter is not changed here; background is reported
                // from the value ActivityHelper holds.
                if (ActivityHelper.foregroundCount <= 0) {
                    ActivityHelper.getInstance().setBackground(true);
                    // app background
                    if (appBackgroundListener != null) appBackgroundListener.onAppBackground(true);
                }
            }
        });


        DialogHelper.getInstance().registerLifeCallback("monitor_behavior", new DialogHelper.DialogLifeCallback() {
            @Override
            public void onDialogShow(Object dialog) {
                // The open event is sent before the dialog is recorded. Recording is skipped when
                // no activity reference is held.
                showChildPage(dialog, pageOpenListener);
                if (currentActivity != null) {
                    PageViewManager.getInstance().addChildPage(currentActivity.get(), dialog);
                }
            }

            @Override
            public void onDialogDismiss(Object dialog) {
                // The close event is sent before the record is removed, and removal needs a held
                // activity reference.
                dismissChildPage(dialog, pageCloseListener);
                if (currentActivity != null) {
                    PageViewManager.getInstance().removeChildPage(currentActivity.get(), dialog);
                }
            }
        });
    }

    @Override
    public void stopMonitor() {
        ActivityHelper.getInstance().unRegisterLifeCallback("monitor_behavior");
        DialogHelper.getInstance().unRegisterLifeCallback("monitor_behavior");
        mBehaviorListener = null;
        mExtBehaviorListener = null;
    }

    /**
     * Replays a show for each still-reachable dialog recorded for this activity. Each one pushes a
     * new child model into PageManager.
     */
    private void openChildPage(Activity activity, PageOpenListener pageOpenListener) {
        // 窗口显示
        List<WeakReference<Object>> childPageList = PageViewManager.getInstance().getChildPage(activity);
        if (!CollectionUtils.isEmpty(childPageList)) {
            for (WeakReference<Object> item : childPageList) {
                Object obj = item.get();
                if (obj != null) showChildPage(obj, pageOpenListener);
            }
        }
    }

    /**
     * Runs on pause and reports a close for each still-reachable dialog recorded for this
     * activity; the dialog records are left in place.
     */
    private void closeChildPage(Activity activity, PageCloseListener pageCloseListener) {
        List<WeakReference<Object>> childPageList = PageViewManager.getInstance().getChildPage(activity);
        if (!CollectionUtils.isEmpty(childPageList)) {
            for (WeakReference<Object> item : childPageList) {
                Object obj = item.get();
                if (obj != null) dismissChildPage(obj, pageCloseListener);
            }
        }
    }

    /**
     * The agent is told first. The open event then reports the page the dialog came from.
     */
    private void showChildPage(Object dialog, PageOpenListener pageOpenListener) {
        // for agent
        TrackIntegrator.getInstance().dialogShow(dialog);
        PageModel lastActivityPageModel = PageManager.getInstance().getCurrentChildPageModel();
        if (lastActivityPageModel == null) {
            // With no dialog current, the activity value from PageManager becomes the previous
            // page. A dialog opened over another dialog instead reports that dialog as its
            // previous page.
            lastActivityPageModel = PageManager.getInstance().getCurrentActivityPageValue();
        }
        PageModel curChildPageModel = new PageModel();
        curChildPageModel.pageName = dialog.getClass().getName();
        curChildPageModel.startTime = System.currentTimeMillis();
        if (pageOpenListener != null) {
            pageOpenListener.onPageOpenEvent(curChildPageModel, lastActivityPageModel);
        }
        // Added after the listener call, so inside the listener the current child is still the
        // previous one.
        PageManager.getInstance().addChildPageModel(curChildPageModel);
    }

    private void dismissChildPage(Object dialog, PageCloseListener pageCloseListener) {
        // for agent
        TrackIntegrator.getInstance().dialogDismiss(dialog);
        // Closes whichever child model PageManager holds as current, whether or not the dismissed
        // dialog object is the one that created it.
        PageModel curChildPageModel = PageManager.getInstance().getCurrentChildPageModel();
        if (pageCloseListener != null && curChildPageModel != null) {
            curChildPageModel.endTime = System.currentTimeMillis();
            curChildPageModel.stayTime = curChildPageModel.endTime - curChildPageModel.startTime;
            pageCloseListener.onPageCloseEvent(curChildPageModel);
        }
        // Called even when no close listener exists or the model is null.
        PageManager.getInstance().removeCurrentChildPageModel(curChildPageModel);
    }

    /**
     * Called only from destroy; pause keeps the dialog records for a later resume.
     */
    private void clearChildPage(Activity activity) {
        // clear
        PageViewManager.getInstance().clearChildPage(activity);
    }

}
