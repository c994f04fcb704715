package com.quavatro.ingkee.location.kernel;

/**
 * 定位内核提供者
 */
public interface LocatorProvider {

    /**
     * 获取定位内核
     *
     * @return 定位内核
     */
    Locator getLocator();
}
