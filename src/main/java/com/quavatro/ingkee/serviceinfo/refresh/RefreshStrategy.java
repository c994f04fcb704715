package com.quavatro.ingkee.serviceinfo.refresh;

/**
 * 刷新策略: 何时刷新 ServiceInfo
 */
public interface RefreshStrategy {

    void startRefresh(Refreshable refreshable);

    void stopRefreshing();

    /**
     * 默认策略: 开始时刷新一次
     */
    class DefaultRefreshStrategy implements RefreshStrategy {
        @Override
        public void startRefresh(Refreshable refreshable) {
            refreshable.refresh(null);
        }

        @Override
        public void stopRefreshing() {
        }
    }

    /**
     * 可控策略: 仅在开启时刷新; 开启时若尚未刷新成功则刷新一次
     */
    class ControllableRefreshStrategy implements RefreshStrategy {
        private volatile boolean mEnable = true;
        private volatile boolean mRefreshed;
        private volatile Refreshable mRefreshable;

        public void setEnable(boolean enable) {
            mEnable = enable;
            refreshIfNeed();
        }

        @Override
        public void startRefresh(Refreshable refreshable) {
            mRefreshable = refreshable;
            mRefreshed = false;
            refreshIfNeed();
        }

        @Override
        public void stopRefreshing() {
            mRefreshable = null;
        }

        private void refreshIfNeed() {
            final Refreshable refreshable = mRefreshable;
            if (!mEnable || mRefreshed || refreshable == null) {
                return;
            }
            refreshable.refresh(new Refreshable.RefreshListener() {
                @Override
                public void onSuccess() {
                    if (mRefreshable == refreshable) {
                        mRefreshed = true;
                    }
                }

                @Override
                public void onFailed(String message) {
                }
            });
        }
    }
}
