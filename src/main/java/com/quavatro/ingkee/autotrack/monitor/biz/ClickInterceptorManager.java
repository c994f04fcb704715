/*
 * Records each click, item click or long click on a view as a ClickModel appended to the current
 * behavior model. Each handler calls one shared method. That method computes the view's full and
 * simple XPaths and looks up the current BehaviorModel and its PageModel. It then resolves a page
 * name from the page model, a popup window or a dialog. Finally it stores the click, logs it and
 * passes it to BehaviorInfoManager.notifyClickEvent.
 */
package com.quavatro.ingkee.autotrack.monitor.biz;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.quavatro.ingkee.autotrack.monitor.model.BehaviorModel;
import com.quavatro.ingkee.autotrack.monitor.model.ClickModel;
import com.quavatro.ingkee.autotrack.monitor.model.PageModel;
import com.quavatro.ingkee.autotrack.utils.AutoTrackLogger;
import com.quavatro.ingkee.autotrack.utils.ReflectUtil;

import java.util.ArrayList;

public class ClickInterceptorManager {

    public static final String TAG = "ClickInterceptorManager";

    private void dispatchTrackAgent(View view) {
        if (view == null) {
            return;
        }


        // Both paths are computed before the model checks, so they are built even when the click
        // is then dropped.
        final String fullPathPathStr = XPathFinder.getXpathFull(view);
        final String simplePathStr = XPathFinder.getXpath(view);
        BehaviorModel behaviorModel = BehaviorInfoManager.getInstance().getCurBehaviorModel();
        // A click is dropped without being recorded when there is no current behavior model or it
        // has no page model.
        if (behaviorModel == null) return;
        PageModel pageModel = behaviorModel.pageModel;
        if (pageModel == null) return;

        ArrayList<ClickModel> clickModels = behaviorModel.clickModels;
        // A null list is replaced with a new one, which is written back to the model after the
        // click is added.
        if (clickModels == null) {
            clickModels = new ArrayList<>();
        }

        // The page name defaults to the page model's name and may be overridden by a popup window
        // or dialog name found through ReflectUtil.
        String pageName = pageModel.pageName;
        if (view.getContext() instanceof Activity) {


            //模拟 click 上报页面
            if (view.getContext().getClass().getName().equals(pageModel.pageName)) {
                pageName = pageModel.pageName;
            }

            // Inside an Activity context, a view other than the decor view takes a non-empty popup
            // window name as its page.
            if (!ReflectUtil.isDecorView(view)) {
                String popWindowName = ReflectUtil.findPopupWindowName(view);
                if (!TextUtils.isEmpty(popWindowName)) {
                    pageName = popWindowName;
                }
            }
        } else {
            // A view whose context is not an Activity is checked for a dialog name; a null or
            // empty result keeps the default page name.
            String dialogName = ReflectUtil.findDialogName(view);
            if (!TextUtils.isEmpty(dialogName)) {
                pageName = dialogName;
            }
        }

        ClickModel clickModel = new ClickModel();
        clickModel.clickTime = System.currentTimeMillis();


        clickModel.fullPath = fullPathPathStr;
        clickModel.simplePath = simplePathStr;
        clickModel.pageName = pageName;


        clickModels.add(clickModel);
        behaviorModel.clickModels = clickModels;
        AutoTrackLogger.i(TAG, "click model:" + clickModel);
        //notify
        BehaviorInfoManager.getInstance().notifyClickEvent(clickModel, 1);
    }

    public void handleOnClick(View view) {
        // All three handlers share this path, so the ClickModel does not record which kind of
        // click it was.
        dispatchTrackAgent(view);
    }

    public void handleOnItemClick(View view) {
        dispatchTrackAgent(view);
    }

    public void handleOnLongClick(View view) {
        dispatchTrackAgent(view);
    }
}
