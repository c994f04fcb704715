package core.provider;

/**
 * 服务的提供者: 组件向 ServiceLocator 注册服务时给出
 */
public interface ServiceProvider<T> {
    T getImpl();
}
