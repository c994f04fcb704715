/*
 * Hands out increasing int ids from a shared static counter; when incrementing past
 * Integer.MAX_VALUE wraps negative, the counter is reset so the next id is 1.
 */
package com.quavatro.ingkee.network.utils;

import java.util.concurrent.atomic.AtomicInteger;

public class XidGenerator {

    public static AtomicInteger count = new AtomicInteger(0);
    
    /**
     * 生成自增 id，溢出为负数时从 1 重新开始
     */
    public static synchronized int genXid(){
    	int _id= count.incrementAndGet();//id自增处理
		if(_id<0){
			count.getAndSet(0);//重置为0
			_id= count.incrementAndGet();//id自增处理
		}
		return _id;
    }
}
