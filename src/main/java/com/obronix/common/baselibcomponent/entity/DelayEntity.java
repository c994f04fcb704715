/*
 * Wraps a value with a due time so it can sit in a DelayQueue. setDelayTime stamps the start as
 * now, and the queue orders and releases entries by startTime plus delayTime.
 */
package com.obronix.common.baselibcomponent.entity;

import android.util.Log;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public class DelayEntity<T> implements Delayed {

    //起始时间
    public long startTime;

    public String name;

    //数据
    public T entity;

    //延迟时长，单位毫秒
    public long delayTime;
    public DelayEntity(T t){
        entity=t;
    }

    //计算到期时间点
    private long getTargetTime(){
        return startTime+delayTime;
    }

    @Override
    public int compareTo(Delayed o) {

        // Assumes the other Delayed is a DelayEntity; equal due times compare as 0.
        DelayEntity entity = (DelayEntity) o;
        if (this.getTargetTime() < entity.getTargetTime()) {
            return -1;
        }
        if (this.getTargetTime() > entity.getTargetTime()) {
            return 1;
        }
        return 0;

    }

    // 剩余时间计算方法,按传入的单位返回
    @Override
    public long getDelay(TimeUnit unit) {

        // The result turns negative once the due time has passed, which lets DelayQueue.take
        // release the entry; for example, due 100 ms ago gives -100 ms.
        return unit.convert(getDurTime(), TimeUnit.MILLISECONDS);
    }

    public long getDurTime() {
        return getTargetTime() - System.currentTimeMillis();
    }

    public String getName() {
        return name;
    }

    public T getRealData(){
        Log.d("delaylog","name = " + name);
        return entity;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDelayTime(long dur) {
        // Must be called before queueing; otherwise startTime is 0 and the entry is already
        // overdue.
        delayTime=dur;
        startTime = System.currentTimeMillis();
    }
}
