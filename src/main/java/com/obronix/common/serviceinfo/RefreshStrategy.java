/*
 * Decides when the manager refreshes its service addresses: on a fixed schedule from app start,
 * and once more on each login or logout.
 */
package com.obronix.common.serviceinfo;

import com.quavatro.ingkee.base.utils.rx.RxExecutors;

import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

public class RefreshStrategy {
  public final ServiceInfoManager serviceInfoManager;

  public RefreshStrategy(ServiceInfoManager serviceInfoManager) {
    this.serviceInfoManager = serviceInfoManager;
  }

  /**
   * Starts with no initial delay, so the first refresh also runs at startup; the cast makes the
   * method reference an Action0.
   */
  public void initOnAppStart() {
    // 周期10分钟, 无初始延迟
    RxExecutors.Computation.schedulePeriodically((Action0) serviceInfoManager::refresh, 0, 10, TimeUnit.MINUTES);
  }

  /**
   * Refreshes immediately instead of waiting for the next periodic run.
   */
  public void onLogin() {
    serviceInfoManager.refresh();
  }

  public void onLogout() {
    serviceInfoManager.refresh();
  }
}
