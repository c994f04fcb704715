/*
 * ServiceProvider around a given NvwaImFlutterService. Every getImpl call attaches it to
 * NewImComponent again before returning the same instance.
 */
package app.im;

import com.obronix.common.newimcomponent.NewImComponent;
import com.obronix.common.newimcomponent.api.flutter.NvwaImFlutterService;

import core.provider.ServiceProvider;

public final class FlutterImProvider implements ServiceProvider {

    private final NvwaImFlutterService service;

    public FlutterImProvider(NvwaImFlutterService service) {
        this.service = service;
    }

    @Override
    public final Object getImpl() {
        NewImComponent.attachFlutterService(service);
        return service;
    }
}
