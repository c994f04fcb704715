package com.wellara.inke_env;

import static org.junit.Assert.assertEquals;

import com.talrivan.cupid.example.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class InkeEnvPluginTest {

    @Test
    public void switchesTheEnvironmentAndTellsDart() {
        Host host = new Host(null);
        assertEquals("production", host.call("inke_env", "getDefaultEnv", null).value);
        assertEquals("production", host.call("inke_env", "getCurrentEnv", null).value);

        assertEquals(true, host.call("inke_env", "switchEnv", Collections.singletonMap("env", "qa")).value);
        assertEquals("qa", host.call("inke_env", "getCurrentEnv", null).value);
        assertEquals(Collections.singletonMap("label", "QA"), host.call("inke_env", "getCurrentEnvConfig", null).value);
        assertEquals(Arrays.asList(
                "inke_env invokeOnIntendingCallbacks {\"currentEnv\":\"production\",\"upcomingEnv\":\"qa\"}",
                "inke_env invokeOnFinishedCallbacks {\"currentEnv\":\"qa\"}"), host.messages);

        assertEquals("error", host.call("inke_env", "switchEnv", Collections.emptyMap()).kind);
        assertEquals("qa", host.call("inke_env", "getCurrentEnv", null).value);
    }
}
