/*
 * Process-wide holder of the connection, atom and service-info back ends, starting with the
 * default implementations. A setter swaps in an implementation for every later getter call.
 * NvwaCommonServiceImpl fetches its back ends on every call, so a swap takes effect on its next
 * call.
 */
package com.obronix.common.core.third;

public class ThirdLibFactory {
    private ThirdLibFactory(){

    }

    /**
     * Created eagerly when the class loads.
     */
    public static ThirdLibFactory factory = new ThirdLibFactory();

    public ConnectionInterface connectionInterface = new DefaultConnectionImpl();

    public AtomInterface atomInterface = new DefaultAtomImpl();

    public ServiceInfoInterface serviceInfoInterface = new ServiceInfoImpl();

    public static ThirdLibFactory getInstance() {
        return factory;
    }

    public AtomInterface getAtomInterface() {
        return atomInterface;
    }

    public ConnectionInterface getConnectionInterface() {
        return connectionInterface;
    }

    public ServiceInfoInterface getServiceInfoInterface() {
        return serviceInfoInterface;
    }

    public void setAtomInterface(AtomInterface atomInterface) {
        this.atomInterface = atomInterface;
    }

    public void setConnectionInterface(ConnectionInterface connectionInterface) {
        this.connectionInterface = connectionInterface;
    }

    public void setServiceInfoInterface(ServiceInfoInterface serviceInfoInterface) {
        this.serviceInfoInterface = serviceInfoInterface;
    }
}
