/*
 * Assertion-style helpers for callers such as ServiceInfoStore. Every check method here has an
 * empty body, so calls only cost the evaluation of their arguments. ENABLE_CONTRACT is a
 * compile-time false that ServiceInfoManager copies as its own flag.
 */
package com.obronix.common.serviceinfo;

/**
 * 合约检查, ENABLE_CONTRACT 关闭时各检查均不生效.
 */
public class Contract {
  public static final boolean ENABLE_CONTRACT = false;

  public static void warnIf(boolean condition, String format, Object... args) {
  }

  public static void require(boolean condition) {
  }

  public static void require(boolean condition, String format, Object... args) {
  }

  public static void ensure(boolean condition) {
  }

  public static void ensure(boolean condition, String format, Object... args) {
  }

  /**
   * Returns v unchanged, null included, because ensure has an empty body and never throws.
   */
  public static <T> T ensureNotNull(T v) {
    ensure(v != null);
    return v;
  }

  public static void invariant(boolean condition) {
  }

  public static void invariant(boolean condition, String format, Object... args) {
  }
}
