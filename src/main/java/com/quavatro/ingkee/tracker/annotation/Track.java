/*
 * Declares the Track annotation, readable at runtime on classes and local variables. It carries an
 * event type, an event id string and a real-time flag, plus a priority that defaults to Normal.
 */
package com.quavatro.ingkee.tracker.annotation;

import com.quavatro.ingkee.tracker.model.LogType;
import com.quavatro.ingkee.tracker.model.TrackerPriority;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 埋点注解，可标注在类或局部变量上，运行时可读取
 */
@Target({ElementType.TYPE, ElementType.LOCAL_VARIABLE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Track {
    LogType md_etype();

    String md_eid();

    boolean isRealTime();   //若需要即时上报,设置true

    TrackerPriority md_priority() default TrackerPriority.Normal;
}
