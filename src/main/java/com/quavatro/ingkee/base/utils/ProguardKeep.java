package com.quavatro.ingkee.base.utils;

/**
 * Marks a class that the shrinker keeps as it is (models read and written by reflection).
 */
public interface ProguardKeep {
}
