package sdk.common.support.base.init;

import android.app.Application;

import com.quavatro.ingkee.base.utils.GlobalContext;

/**
 * 基础库的初始化: 记下应用, 供没有 Context 的代码使用
 */
public class AppInitializer {
    private static final AppInitializer INSTANCE = new AppInitializer();

    public static AppInitializer getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        GlobalContext.setApplication(application);
        GlobalContext.setAppContext(application);
    }
}
