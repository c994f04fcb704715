package com.quavatro.ingkee.autotrack.monitor.api;

import com.quavatro.ingkee.autotrack.monitor.model.BehaviorModel;
import com.quavatro.ingkee.autotrack.monitor.model.ClickModel;
import com.quavatro.ingkee.autotrack.monitor.model.PageModel;

/**
 * 用户行为监听: 页面打开/关闭, 点击, 前后台切换
 */
public interface BehaviorMonitor {

    PageModel getPageInfo();

    void notifyPageEvent(BehaviorModel behaviorModel);

    void setExtBehaviorListener(BehaviorListener extBehaviorListener);

    void startMonitor(BehaviorListener behaviorListener,
                      PageOpenListener pageOpenListener,
                      PageCloseListener pageCloseListener,
                      ClickEventListener clickEventListener,
                      AppBackgroundListener appBackgroundListener);

    void stopMonitor();

    interface BehaviorListener {
        void onBehaviorChange(BehaviorModel behaviorModel);
    }

    interface PageOpenListener {
        void onPageOpenEvent(PageModel pageModel, PageModel last);
    }

    interface PageCloseListener {
        void onPageCloseEvent(PageModel pageModel);
    }

    interface ClickEventListener {
        void onClickEvent(ClickModel clickModel, int gravity);
    }

    interface AppBackgroundListener {
        void onAppBackground(boolean background);
    }
}
