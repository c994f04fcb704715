/*
 * Three event priorities, each carrying a numeric level from 1 for core to 3 for normal, readable
 * as an int or as its decimal string.
 */
package com.quavatro.ingkee.tracker.model;

public enum TrackerPriority {

    /**
     * 核心事件
     */
    Core(1),

    /**
     * 重要事件
     */
    Important(2),

    /**
     * 其他事件
     */
    Normal(3);

    private final int level;

    TrackerPriority(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public String getLevelString() {
        return String.valueOf(level);
    }
}
