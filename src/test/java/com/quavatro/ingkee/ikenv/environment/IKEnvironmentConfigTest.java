package com.quavatro.ingkee.ikenv.environment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IKEnvironmentConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aSwitchIsKeptAcrossStartsUntilReset() {
        IKEnvironmentConfig config = IKEnvironmentConfig.loadFrom(app);
        assertEquals(IKEnvironment.Production, config.getCurrentEnv());
        config.updateCurrentEnv(IKEnvironment.Beta, app);

        IKEnvironmentConfig restarted = IKEnvironmentConfig.loadFrom(app);
        assertEquals(IKEnvironment.Beta, restarted.getCurrentEnv());
        assertEquals("http://localhost:18080", restarted.getCurrentServiceInfoHost());
        restarted.reset(app);
        assertEquals(IKEnvironment.Production, restarted.getCurrentEnv());
        assertEquals(IKEnvironment.Production, IKEnvironmentConfig.loadFrom(app).getCurrentEnv());
    }

    @Test
    public void anUnknownOrUnhostedEnvironmentFailsTheLoad() {
        assertThrows(Error.class, () -> IKEnvironment.get("dev"));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("ikenv_qa", "");
        assertThrows(Error.class, () -> IKEnvironmentConfig.loadFrom(app));
    }
}
