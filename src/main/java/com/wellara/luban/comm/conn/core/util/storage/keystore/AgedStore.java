/*
 * A set of keys that each expire after a survival time given at put.
 */
package com.wellara.luban.comm.conn.core.util.storage.keystore;

import java.util.concurrent.TimeUnit;

public interface AgedStore<T> {

  void put(T key, long survivalTime, TimeUnit unit);

  boolean contain(T key);

  void remove(T key);

  void clear();
}
