package com.wellara.inke_log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrivan.cupid.example.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InkeLogPluginTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void logsToTheFolderGivenAtInit() throws Exception {
        Host host = new Host(null);
        Host.Reply before = host.call("inke_log", "getLogPath", null);
        assertEquals("error", before.kind);
        assertEquals("You should init IKLog first!", before.message);

        File dir = new File(tmp.getRoot(), "log");
        Map<String, Object> args = new HashMap<>();
        args.put("logPath", dir.getPath());
        args.put("bizName", "cupid");
        assertEquals(true, host.call("inke_log", "init", args).value);
        host.call("inke_log", "i", "hello from Dart");
        host.call("inke_log", "w", "a warning");
        host.call("inke_log", "e", "an error");

        assertEquals(dir.getPath(), host.call("inke_log", "getLogPath", null).value);
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        String log = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("[I]") && log.contains("[cupid] hello from Dart"));
        assertTrue(log, log.contains("[W]") && log.contains("[cupid] a warning"));
        assertTrue(log, log.contains("[E]") && log.contains("[cupid] an error"));
    }
}
