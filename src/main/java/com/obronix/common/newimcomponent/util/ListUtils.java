/*
 * Generic map and filter helpers, plus conversation-list merging matched by targetId. The merge
 * helpers copy last-message or draft fields into matching entries of the first list, then return
 * that same list mutated in place. Other helpers select local-message or draft conversations,
 * remove entries by targetId or collect targetIds.
 */
package com.obronix.common.newimcomponent.util;

import android.text.TextUtils;

import com.obronix.common.newimcomponent.api.model.NWConversationEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListUtils {
    /**
     * Null or empty input gives a new empty list; otherwise output keeps input order and size.
     */
    public static <T, R> List<R> map(List<T> list, Funcion2<T, R> func) {
        List<R> ret = new ArrayList<>();
        if (null != list && !list.isEmpty()) {
            for (T it : list) {
                ret.add(func.call(it));
            }
        }

        return ret;
    }

    public static <T> List<T> filter(List<T> list, Funcion2<T, Boolean> predicate) {
        List<T> ret = new ArrayList<>();
        // A null list gives an empty result; the input list itself is never returned.
        if (null == list) {
            return ret;
        }

        for (T it : list) {
            if (predicate.call(it)) {
                ret.add(it);
            }
        }

        return ret;
    }

    /**
     * Unlike map and filter there is no null check, so list must be non-null.
     */
    public static <T extends NWConversationEntity<?, ?>> List<T> filterIsLocalList(List<T> list) {
        List<T> outc = new ArrayList<>();
        for (T entity : list) {
            if (entity.isLastMsgLocal) {
                outc.add(entity);
            }
        }
        return outc;
    }

    /**
     * Every old entry whose targetId matches a new entry is updated, by comparing each pair of
     * entries across the two lists.
     */
    public static <T extends NWConversationEntity<?, ?>> List<T> filterTargetId(List<T> oldListc, List<T> newcList) {
        for (T newc : newcList) {
            for (T oldc : oldListc) {
                // The version test stops an older snapshot overwriting newer data: old 5 with new
                // 5 copies, old 5 with new 4 is skipped. versionId itself is not copied.
                if (oldc.targetId == newc.targetId && oldc.versionId <= newc.versionId) {
                    oldc.lastMsgStatus = newc.lastMsgStatus;
                    oldc.isLastMsgLocal = newc.isLastMsgLocal;
                    oldc.lasMsgContent = newc.lasMsgContent;
                    oldc.lastMsgContentType = newc.lastMsgContentType;
                    oldc.lastMsgId = newc.lastMsgId;
                    oldc.updateTime = newc.updateTime;
                }
            }
        }
        return oldListc;
    }

    public static <T extends NWConversationEntity<?, ?>> List<T> filterDraftList(List<T> list) {
        List<T> outc = new ArrayList<>();
        for (T entity : list) {
            // A null or empty draft counts as no draft.
            if (!TextUtils.isEmpty(entity.draft)) {
                outc.add(entity);
            }
        }
        return outc;
    }

    /**
     * 草稿跟随拉取到会话列表中
     * 
     * @param oldListc 原来的会话列表
     * @param draftcList        本地有草稿的会话列表
     */
    public static <T extends NWConversationEntity<?, ?>> List<T> filterDraft(List<T> oldListc, List<T> draftcList) {
        for (T newc : draftcList) {
            for (T oldc : oldListc) {
                // Unlike filterTargetId there is no version check: a matching entry always
                // overwrites versionId, updateTime and draft.
                if (oldc.targetId == newc.targetId) {
                    // 更新ID
                    oldc.versionId = newc.versionId;
                    // 更新时间
                    oldc.updateTime = newc.updateTime;
                    // 补充草稿字段
                    oldc.draft = newc.draft;
                }
            }
        }
        return oldListc;
    }


    /**
     * 把本地非空的草稿补充到服务端拉取的会话列表中
     *
     * @param serverListc 只拉取一部分的列表
     * @param draftcList        本地有草稿的会话列表
     */
    public static <T extends NWConversationEntity<?, ?>> List<T> filterDraftConversation(List<T> serverListc, List<T> draftcList) {
        for (T local : draftcList) {
            for (T server : serverListc) {
                if (server.targetId == local.targetId) {
                    // Only non-empty local drafts are copied, so an existing server draft is never
                    // cleared here.
                    if(!TextUtils.isEmpty(local.draft)){
                        server.draft = local.draft;
                    }
                }
            }
        }
        return serverListc;
    }

    /**
     * 把草稿会话列表从所有会人列表中抽出来
     */
    public static <T extends NWConversationEntity<?, ?>> List<T> filterLocalConversation(List<T> oldListc,
                                                                                       List<T> draftcList) {
        for (T draftc : draftcList) {
            // Removal goes through the iterator to avoid ConcurrentModificationException; all
            // entries with that targetId are dropped, so oldListc must support removal.
            for (Iterator<T> it = oldListc.iterator(); it.hasNext(); ) {
                T oldc = it.next();
                if (oldc.targetId == draftc.targetId) {
                    it.remove();
                }
            }
        }
        return oldListc;
    }

    public static <T extends NWConversationEntity<?, ?>> List<Long> getTargetId(List<T> list) {
        List<Long> out = new ArrayList<>();
        for (T entity : list) {
            // Widened to long, one per entity, in list order.
            out.add((long) entity.targetId);
        }
        return out;
    }

    /**
     * Single-method callback used by map and filter.
     */
    public interface Funcion2<T, R> {
        R call(T var);
    }
}
