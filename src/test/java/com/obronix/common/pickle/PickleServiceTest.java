package com.obronix.common.pickle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obronix.common.pickle.api.PickleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import app.startup.ServiceLocator;

@RunWith(RobolectricTestRunner.class)
public class PickleServiceTest {

    static class Login {
        long uid;
        String session;
    }

    private static PickleService recreate() {
        new PickleComponent().beforeAppCreate(RuntimeEnvironment.getApplication());
        return ServiceLocator.getInstance().getService(PickleService.class);
    }

    @Test
    public void anObjectStoredUnderAKeyIsReadBackByANewService() {
        Login login = new Login();
        login.uid = 1001;
        login.session = "s-1";
        ServiceLocator.getInstance().getService(PickleService.class).serialize("/root/app_0/login/loginresult.cache", login);

        PickleService service = recreate();
        Login read = (Login) service.deserialize("/root/app_0/login/loginresult.cache", Login.class);
        assertEquals(1001, read.uid);
        assertEquals("s-1", read.session);
        assertEquals("s-1", ((Map<?, ?>) service.deserialize("/root/app_0/login/loginresult.cache", Map.class)).get("session"));
    }

    @Test
    public void aMissingOrClearedKeyGivesNullAndNullIsNotStored() {
        PickleService service = recreate();
        assertNull(service.deserialize("never-stored", Login.class));

        service.serialize("k", new Login());
        service.clear("k");
        assertNull(recreate().deserialize("k", Login.class));

        service.serialize("k2", null);
        assertNull(service.deserialize("k2", Login.class));
    }
}
