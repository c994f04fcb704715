package framework.module.core.provider;

import core.provider.ServiceProvider;

/**
 * 只在第一次取服务时创建实现, 之后一直返回同一个
 */
public class ProviderFactory {

    public static <T> ServiceProvider<T> create(final ServiceProvider<T> provider) {
        return new ServiceProvider<T>() {
            private T impl;

            @Override
            public synchronized T getImpl() {
                if (impl == null) {
                    impl = provider.getImpl();
                }
                return impl;
            }
        };
    }
}
