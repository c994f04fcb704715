package app.im;

import com.obronix.common.newimcomponent.api.NvwaImService;

import services.locator.ServiceLocator;

public class ImServiceLocator {

    public static NvwaImService getImService() {
        return ServiceLocator.getInstance().getService(NvwaImService.class);
    }
}
