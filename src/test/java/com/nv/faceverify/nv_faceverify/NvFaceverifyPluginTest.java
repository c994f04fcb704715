package com.nv.faceverify.nv_faceverify;

import static org.junit.Assert.assertEquals;

import com.talrivan.cupid.example.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NvFaceverifyPluginTest {
    private static final String CH = "talrivan_faceverify";

    private static Map<String, Object> faceArgs() {
        Map<String, Object> args = new HashMap<>();
        for (String key : new String[]{"faceId", "orderNo", "appId", "version", "nonce", "userId", "sign", "keyLicence"}) {
            args.put(key, key + "-1");
        }
        args.put("mode", 1);
        args.put("compareType", "idCard");
        return args;
    }

    @Test
    public void openCloudFaceServiceRunsThroughTheSdkToItsResult() {
        Host host = new Host(null);
        Host.Reply reply = host.call(CH, "openCloudFaceService", faceArgs());
        // the stand-in logs in and sees no face: the code answers the SDK's error
        assertEquals("error", reply.kind);
        assertEquals("NO_FACE", reply.value);
        assertEquals("未检测到人脸", reply.message);
    }

    @Test
    public void missingArgumentsAnswerAnError() {
        Host host = new Host(null);
        Map<String, Object> args = faceArgs();
        args.remove("faceId");
        Host.Reply reply = host.call(CH, "openCloudFaceService", args);
        assertEquals("PARAMS_MISSING", reply.value);

        args = faceArgs();
        args.put("compareType", "liveness"); // neither "none" nor "idCard": no input data is made
        assertEquals("PARAMS_MISSING", host.call(CH, "openCloudFaceService", args).value);
        args.remove("compareType");
        assertEquals("error", host.call(CH, "openCloudFaceService", args).value);
        args = faceArgs();
        args.remove("mode");
        assertEquals("error", host.call(CH, "openCloudFaceService", args).value);
    }

    @Test
    public void verifyIdChecksTheIdCardNumber() {
        Host host = new Host(null);
        assertEquals(true, host.call(CH, "verifyId", one("11010519491231002X")).value);
        assertEquals(true, host.call(CH, "verifyId", one("11010519491231002x")).value);
        assertEquals(false, host.call(CH, "verifyId", one("110105194912310021")).value); // check digit
        assertEquals(false, host.call(CH, "verifyId", one("110105194902300020")).value); // Feb 30th
        assertEquals(false, host.call(CH, "verifyId", one("990105194912310023")).value); // no such province
        assertEquals(false, host.call(CH, "verifyId", one("110105491231002")).value); // 15 digits
        assertEquals(false, host.call(CH, "verifyId", new HashMap<>()).value);
    }

    private static Map<String, Object> one(String id) {
        Map<String, Object> args = new HashMap<>();
        args.put("id", id);
        return args;
    }
}
