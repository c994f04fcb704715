/*
 * Builds text paths that identify a view by its place in the view tree, for use as tracking keys.
 * collectViews walks up from a view's parent and stops below the android:id/content container;
 * collectViewsFull walks all the way to the top. getXpath and getXpathFull turn those lists into
 * strings, farthest ancestor first, with each level as a class simple name and child index. The
 * strings also carry a list position, the view's resource name from getViewResName, and a prefix
 * holding the view's Context class name.
 */
package com.quavatro.ingkee.autotrack.monitor.biz;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.ingkee.autotrack.utils.AutoTrackLogger;

import java.util.ArrayList;
import java.util.List;

public class XPathFinder {

    public static final String TAG = "XPathFinder";

    /**
     * Full resource name of the window content container; collectViews stops when it meets a
     * parent with this name.
     */
    public static String ANDROID_CONTENT_ID = "android:id/content";

    /**
     * Returns the parents nearest first, up to but not including the content container, or null
     * for a null view.
     */
    public static List<ViewParent> collectViews(View parent) {

        if (null == parent) {
            return null;
        }

        List<ViewParent> node = new ArrayList<>();

        ViewParent v = parent.getParent();

        // If no content container is met, the walk reaches the top, so the list can end with a
        // parent that is not a View.
        while (v != null) {

            if (v instanceof View) {

                int viewId = ((View) v).getId();

                if (viewId != View.NO_ID) {

                    String resourceEntryName = null;

                    try {

                        resourceEntryName = ((View) v).getResources().getResourceName(viewId);

                    } catch (Throwable e) {

                        AutoTrackLogger.e(e.toString());

                    }

                    // Returns before adding, so the content container itself is never in the list.
                    if (ANDROID_CONTENT_ID.equals(resourceEntryName)) {
                        return node;
                    }

                }
            }

            node.add(v);
            v = v.getParent();
        }

        return node;
    }

    /**
     * Like collectViews but with no stop: every parent up to the top, nearest first, including any
     * non-View root.
     */
    public static List<ViewParent> collectViewsFull(View parent) {

        if (null == parent) {
            return null;
        }

        List<ViewParent> viewParents = new ArrayList<>();

        ViewParent v = parent.getParent();

        while (v != null) {

            viewParents.add(v);
            v = v.getParent();
        }

        return viewParents;
    }

    /**
     * Returns "" when the view has no id or its id cannot be resolved, since the lookup's
     * exceptions are caught and only logged.
     */
    public static String getViewResName(View view) {
        String viewResName = "";

        try {

            int viewId = view.getId();

            if (viewId != View.NO_ID) {
                viewResName = view.getResources().getResourceName(viewId);

                if (!TextUtils.isEmpty(viewResName)) {
                    // getResourceName gives "package:type/entry"; the slash is swapped for '^' so
                    // it does not clash with the path separator, e.g. "com.x:id/ok" becomes
                    // "com.x:id^ok".
                    viewResName = viewResName.replace("/", "^");
                }
            }

        } catch (Throwable t) {

            AutoTrackLogger.e(t.toString());

        }

        return viewResName;
    }

    public static String getXpath(View root) {

        if (null == root) {
            return null;
        }

        List<ViewParent> viewParents = collectViews(root);

        // Also null for a view whose direct parent is the content container, since collectViews
        // then returns an empty list.
        if (null == viewParents || viewParents.isEmpty()) {
            return null;
        }

        StringBuilder sb = new StringBuilder();

        // Keeps -1 unless some level sits in an AdapterView or RecyclerView; the last such level,
        // nearest the view, wins.
        int position = -1;
        // Iterates from the end of the nearest-first list, so the string reads from the outermost
        // ancestor down.
        for (int i = viewParents.size() - 1; i >= 0; --i) {

            ViewParent p = viewParents.get(i);

            ViewParent parp = p.getParent();

            int index = 0;

            if (parp != null && parp instanceof ViewGroup) {

                // Index among the parent's current children; index stays 0 when the parent is null
                // or not a ViewGroup.
                index = ((ViewGroup) parp).indexOfChild((View) p);

            }

            if (parp != null && parp instanceof AdapterView) {
                // Turns the child index into an adapter position by adding the first visible
                // position, e.g. first visible 10 and child 3 give 11; the segment omits the index
                // so it matches whatever row shows the item.
                position = ((AdapterView) parp).getFirstVisiblePosition() + index;
                sb.append("/").append(p.getClass().getSimpleName());
            } else if (parp != null && parp instanceof RecyclerView) {
                if (p instanceof View) {
                    try {
                        // The RecyclerView reports the adapter position; any exception is logged
                        // and the earlier position kept.
                        position = ((RecyclerView) parp).getChildAdapterPosition((View) p);
                    } catch (Throwable t) {
                        AutoTrackLogger.e(t.toString());
                    }
                } else {
                    AutoTrackLogger.i("node is not view");
                }

                sb.append("/").append(p.getClass().getSimpleName());
            } else {
                sb.append("/").append(p.getClass().getSimpleName() + "[" + index + "]");
            }

        }

        // The view's own segment follows the same index and position rules as its ancestors.
        ViewParent p = root.getParent();

        if (null != p && p instanceof ViewGroup) {

            int index = ((ViewGroup) p).indexOfChild(root);

            if (p instanceof AdapterView) {
                position = ((AdapterView) p).getFirstVisiblePosition() + index;
                sb.append("/").append(root.getClass().getSimpleName());
            } else if (p instanceof RecyclerView) {
                if (root instanceof View) {
                    try {
                        position = ((RecyclerView) p).getChildAdapterPosition((View) root);
                    } catch (Throwable t) {
                        AutoTrackLogger.e(t.toString());
                    }
                } else {
                    AutoTrackLogger.i("node is not view");
                }
                sb.append("/").append(root.getClass().getSimpleName());
            } else {
                sb.append("/").append(root.getClass().getSimpleName() + "[" + index + "]");
            }

        } else {

            sb.append("/").append(root.getClass().getSimpleName());
        }

        // Since clickTag is empty here, the tag field is written as "-".
        String clickTag = "";
        if (TextUtils.isEmpty(clickTag)) {

            sb.append("|").append("-");
        } else {

            sb.append("|").append(clickTag.replace("/", "^"));
        }

        // Prints the position from the nearest list container, or -1 when there is none.
        sb.append("|").append(position);

        String viewResName = getViewResName(root);

        if (!TextUtils.isEmpty(viewResName)) {

            sb.append("@" + viewResName);

        } else {

            sb.append("@-");

        }

        // at last add prefix
        sb.insert(0, "//" + root.getContext().getClass().getName());

        return sb.toString();
    }

    /**
     * Each ancestor segment here is "/Name[index]|position|resName", and the view's own segment
     * adds its numeric id, so the string is longer and not cut at the content container.
     */
    public static String getXpathFull(View root) {

        if (null == root) {
            return null;
        }

        List<ViewParent> viewParents = collectViewsFull(root);

        if (null == viewParents || viewParents.isEmpty()) {
            return null;
        }

        StringBuilder sb = new StringBuilder();

        // Nothing in this method changes this value, so each ancestor segment carries "|-1".
        int position = -1;
        for (int i = viewParents.size() - 1; i >= 0; --i) {

            ViewParent p = viewParents.get(i);

            ViewParent parp = p.getParent();

            int index = 0;

            // A top-level parent has no parent of its own, so its index is written as 0.
            if (parp != null && parp instanceof ViewGroup) {

                index = ((ViewGroup) parp).indexOfChild((View) p);

            }

            String viewResName = null;
            // Non-View parents get no resource name and are written with "|-".
            if (p instanceof View) {

                viewResName = getViewResName((View) p);

            }

            sb.append("/").append(p.getClass().getSimpleName() + "[" + index + "]");
            sb.append("|" + position);

            if (!TextUtils.isEmpty(viewResName)) {

                sb.append("|" + viewResName);

            } else {

                sb.append("|-");

            }

        }

        ViewParent p = root.getParent();

        if (null != p && p instanceof ViewGroup) {

            int index = ((ViewGroup) p).indexOfChild(root);

            sb.append("/").append(root.getClass().getSimpleName() + "[" + index + "]");

            // Raw integer id, which is View.NO_ID (-1) for a view without an id, written before
            // the resource name.
            int viewId = root.getId();

            sb.append("|" + viewId);

        } else {

            sb.append("/").append(root.getClass().getSimpleName());
            int viewId = root.getId();
            sb.append("|" + viewId);
        }

        // The prefix comes from the context the view was created with, which may be a wrapper
        // rather than the activity itself.
        Context context = root.getContext();

        String viewResName = getViewResName(root);

        if (!TextUtils.isEmpty(viewResName)) {

            sb.append("|" + viewResName);

        } else {

            sb.append("|-");
        }

        // at last add prefix
        sb.insert(0, "//" + context.getClass().getName());

        return sb.toString();
    }

}
