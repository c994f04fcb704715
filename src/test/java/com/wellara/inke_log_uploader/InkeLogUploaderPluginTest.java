package com.wellara.inke_log_uploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.quavatro.ingkee.log.upload.manager.IKLogUploadManager;
import com.quavatro.ingkee.logger.IKLog;
import com.talrivan.cupid.example.Host;
import com.talrivan.cupid.stub.http.StubServer;
import com.talrivan.cupid.stub.http.UploadEndpoints;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class InkeLogUploaderPluginTest {
    private static final String EVENTS = "inke_log_uploader_url";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Host host;
    private final StubServer server = StubServer.start();

    @Before
    public void setUp() {
        // the manager and IKLog are singletons of the process
        IKLogUploadManager.getInstance().mConfig = null;
        IKLogUploadManager.getInstance().mPaths.clear();
        IKLog.sIKLogConfig = null;
        host = new Host(null);
        host.call(EVENTS, "listen", null);
    }

    private Host.Reply init(String tokenUrl) {
        Map<String, Object> args = new HashMap<>();
        args.put("bizName", "cupid");
        args.put("tokenUrl", tokenUrl);
        args.put("queryStatusUrl", StubServer.baseUrl() + UploadEndpoints.FETCH_STATUS);
        args.put("updateResultUrl", StubServer.baseUrl() + UploadEndpoints.FETCH_RESULT);
        return host.call("inke_log_uploader", "init", args);
    }

    private File log(String path, String text) throws Exception {
        File file = new File(tmp.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** The last event once an upload has ended (result or error). */
    private String awaitEnd() {
        long end = System.currentTimeMillis() + 10000;
        String last = "";
        while (System.currentTimeMillis() < end) {
            host.settle();
            last = host.messages.isEmpty() ? "" : host.messages.get(host.messages.size() - 1);
            if (last.contains("\"event\":\"result\"") || last.startsWith(EVENTS + " error")) {
                break;
            }
        }
        return last;
    }

    /** The stored zip's entries: name without its index -> text. */
    private Map<String, String> storedZip(String url) throws Exception {
        Map<String, String> entries = new TreeMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(server.uploads.storedFile(url)))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                entries.put(entry.getName().replaceFirst("^\\d+_", ""), new String(readAll(zip), StandardCharsets.UTF_8));
            }
        }
        return entries;
    }

    private static byte[] readAll(ZipInputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String url(String event) throws Exception {
        return new JSONObject(event.substring(event.indexOf('{'))).getString("url");
    }

    @Test
    public void theAddedFoldersGoUpZippedAndDartGetsTheUrl() throws Exception {
        assertEquals(true, init(StubServer.baseUrl() + UploadEndpoints.TOKEN).value);
        log("logs/a.log", "first");
        log("logs/old/b.log", "second");
        assertEquals(true, host.call("inke_log_uploader", "addPath", new File(tmp.getRoot(), "logs").getPath()).value);
        assertEquals(true, host.call("inke_log_uploader", "upload", null).value);

        String result = awaitEnd();
        assertTrue(host.messages.toString(), host.messages.get(0).equals(EVENTS + " success {\"progress\":0,\"event\":\"start\",\"url\":\"\"}")
                && host.messages.contains(EVENTS + " success {\"progress\":100,\"event\":\"progress\",\"url\":\"\"}"));
        Map<String, String> expected = new TreeMap<>();
        expected.put("a.log", "first");
        expected.put("b.log", "second");
        assertEquals(expected, storedZip(url(result)));
    }

    @Test
    public void noPathAnEmptyFolderAndMissingParametersAnswerTheCodesErrors() throws Exception {
        Map<String, Object> noToken = new HashMap<>();
        noToken.put("queryStatusUrl", "x");
        Host.Reply refused = host.call("inke_log_uploader", "init", noToken);
        assertEquals(Arrays.asList("-1", "tokenUrl"), Arrays.asList(refused.value, refused.details));
        init(StubServer.baseUrl() + UploadEndpoints.TOKEN);
        assertEquals("-1", host.call("inke_log_uploader", "confirmFetchResult", new HashMap<>()).value);

        host.call("inke_log_uploader", "upload", null);
        assertEquals(EVENTS + " error [\"1001\",\"No LogPaths\",\"No LogPaths\"]", awaitEnd());
        host.call("inke_log_uploader", "addPath", tmp.newFolder("empty").getPath());
        host.call("inke_log_uploader", "upload", null);
        assertEquals(EVENTS + " error [\"1002\",\"Nothing in LogPath or LogPath is Wrong\",\"Nothing in LogPath or LogPath is Wrong\"]", awaitEnd());
    }

    @Test
    public void aTokenRefusedIsAnError() throws Exception {
        init(StubServer.baseUrl() + "/api/upload/no-token");
        log("logs/a.log", "first");
        host.call("inke_log_uploader", "addPath", new File(tmp.getRoot(), "logs").getPath());
        host.call("inke_log_uploader", "upload", null);
        assertEquals(EVENTS + " error [\"1004\",\"Get Token Failed\",\"Get Token Failed\"]", awaitEnd());
    }

    @Test
    public void theServerFetchesTheAppsLogAndTheUploadIsConfirmed() throws Exception {
        Map<String, Object> logInit = new HashMap<>();
        logInit.put("logPath", new File(tmp.getRoot(), "ik").getPath());
        logInit.put("bizName", "cupid");
        host.call("inke_log", "init", logInit);
        host.call("inke_log", "i", "asked for by the server");
        server.uploads.requestLogFetch("cupid");
        init(StubServer.baseUrl() + UploadEndpoints.TOKEN);

        long end = System.currentTimeMillis() + 10000;
        while (server.uploads.fetchedLog("cupid") == null && System.currentTimeMillis() < end) {
            host.settle();
        }
        String log = storedZip(server.uploads.fetchedLog("cupid")).values().iterator().next();
        assertTrue(log, log.contains("asked for by the server"));
    }

    @Test
    public void aShakeUploadsUntilUnregistered() throws Exception {
        init(StubServer.baseUrl() + UploadEndpoints.TOKEN);
        log("logs/a.log", "first");
        host.call("inke_log_uploader", "addPath", new File(tmp.getRoot(), "logs").getPath());
        host.call("inke_log_uploader", "registerShake", null);
        host.callLine("host shake");
        Map<String, String> expected = new TreeMap<>();
        expected.put("a.log", "first");
        assertEquals(expected, storedZip(url(awaitEnd())));
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(300L, shadowOf(vibrator).getMilliseconds());

        host.call("inke_log_uploader", "unRegisterShake", null);
        int seen = host.messages.size();
        host.callLine("host shake");
        host.settle();
        assertEquals(seen, host.messages.size());
    }
}
