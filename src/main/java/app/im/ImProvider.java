/*
 * ServiceProvider around a given NvwaImService. Every getImpl call attaches it to NewImComponent
 * before returning the same instance.
 */
package app.im;

import com.obronix.common.newimcomponent.NewImComponent;
import com.obronix.common.newimcomponent.api.NvwaImService;

import core.provider.ServiceProvider;

public final class ImProvider implements ServiceProvider {

    private final NvwaImService service;

    public ImProvider(NvwaImService service) {
        this.service = service;
    }

    @Override
    public final Object getImpl() {
        NewImComponent.attachImService(service);
        return service;
    }
}
