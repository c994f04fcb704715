/*
 * Strips null entries from a list in place.
 */
package com.obronix.common.newimcomponent.domain.utils;

import java.util.ArrayList;
import java.util.List;

public class ListItemFilter {

    /**
     * 去除list集合中的null元素
     */
    public static <V> List<V> filterNullElement(final List<V> list) {
        List<V> tempList = new ArrayList<>();
        tempList.add(null);

        // removeAll drops every element equal to one in tempList, so all nulls go in one call. The
        // argument is changed and returned, so it must be a mutable list.
        list.removeAll(tempList);
        return list;
    }

}
