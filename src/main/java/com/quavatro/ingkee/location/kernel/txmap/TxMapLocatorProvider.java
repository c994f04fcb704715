/*
 * Supplies one shared TxMapLocator to every caller: the static instance is created when the class
 * loads and returned by getLocator.
 */
package com.quavatro.ingkee.location.kernel.txmap;

import com.quavatro.ingkee.location.kernel.Locator;
import com.quavatro.ingkee.location.kernel.LocatorProvider;
import com.quavatro.ingkee.location.kernel.txmap.locator.TxMapLocator;

/**
 * @descrip 腾讯定位器的提供者
 */
public class TxMapLocatorProvider implements LocatorProvider {
    private static final Locator mLocator = new TxMapLocator();

    @Override
    public Locator getLocator() {
        return mLocator;
    }

}
