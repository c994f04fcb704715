package com.wellara.inke_uploader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.quavatro.ingkee.file.upload.manager.IKUploadManager;
import com.talrivan.cupid.example.Host;
import com.talrivan.cupid.stub.http.StubServer;
import com.talrivan.cupid.stub.http.UploadEndpoints;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class InkeUploaderPluginTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Host host;

    @Before
    public void setUp() {
        IKUploadManager.getInstance().mConfig = null;
        host = new Host(null);
    }

    private Host.Reply upload(String path) {
        Map<String, Object> args = new HashMap<>();
        args.put("type", "m4a");
        args.put("filePath", path);
        args.put("listenerId", "7");
        return host.call("inke_uploader", "upload", args);
    }

    private void init(String tokenPath) {
        assertEquals(true, host.call("inke_uploader", "init", map("tokenUrl", StubServer.baseUrl() + tokenPath)).value);
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    @Test
    public void theServerHoldsTheFilesBytesAndDartHearsTheProgress() throws Exception {
        host.call("inke_uploader_event", "listen", null);
        byte[] bytes = new byte[5000];
        new Random(6).nextBytes(bytes);
        File file = tmp.newFile("voice.m4a");
        Files.write(file.toPath(), bytes);
        init(UploadEndpoints.TOKEN);

        Host.Reply reply = upload(file.getPath());
        assertEquals("success", reply.kind);
        assertArrayEquals(bytes, StubServer.start().uploads.storedFile((String) reply.value));
        assertEquals(Arrays.asList(progress("0.4096"), progress("0.8192"), progress("1.0")), host.messages);
    }

    private static String progress(String value) {
        return "inke_uploader_event success \"{\\\"listenerId\\\":\\\"7\\\",\\\"eventName\\\":\\\"progressCallback\\\",\\\"progress\\\":" + value + "}\"";
    }

    @Test
    public void errorsOfConfigPathFileAndToken() throws Exception {
        String file = tmp.newFile("a.txt").getPath();
        assertEquals("1006", upload(file).value);
        assertEquals("-1", host.call("inke_uploader", "init", map("bizName", "cupid")).value);
        init(UploadEndpoints.TOKEN);
        assertEquals("1002", upload("").value);
        Host.Reply missing = upload(new File(tmp.getRoot(), "missing.m4a").getPath());
        assertEquals(Arrays.asList("error", "1001", "no such file!"), Arrays.asList(missing.kind, missing.value, missing.message));
        IKUploadManager.getInstance().mConfig = null;
        init("/api/upload/no-token");
        assertEquals("1004", upload(file).value);
    }
}
