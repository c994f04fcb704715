package com.quavatro.iknetevaluator.utils;

import java.util.concurrent.ConcurrentLinkedQueue;

public class CommonUtils {

    /**
     * 加入队尾, 超过 max 时丢弃最早的
     */
    public static <T> void addToList(T item, ConcurrentLinkedQueue<T> queue, int max) {
        queue.add(item);
        while (queue.size() > max) {
            queue.poll();
        }
    }
}
