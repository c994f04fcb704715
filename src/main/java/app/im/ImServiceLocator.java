/*
 * Shortcut that asks the ServiceLocator singleton for whatever NvwaImService is registered.
 */
package app.im;

import com.obronix.common.newimcomponent.api.NvwaImService;

import app.startup.ServiceLocator;

public class ImServiceLocator {

    public static NvwaImService getImService() {
        return ServiceLocator.getInstance().getService(NvwaImService.class);
    }
}
