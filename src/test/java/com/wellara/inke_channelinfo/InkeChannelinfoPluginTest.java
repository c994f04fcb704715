package com.wellara.inke_channelinfo;

import static org.junit.Assert.assertEquals;

import com.talrivan.cupid.example.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class InkeChannelinfoPluginTest {
    private static final String CH = "inke_channelinfo";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The app's source file: an APK-like zip holding the entries named. */
    private Host installedAs(String... entries) throws Exception {
        File apk = tmp.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
            }
        }
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
        return new Host(null);
    }

    private static Map<String, String> info(String lc, String ad, String cc) {
        Map<String, String> map = new HashMap<>();
        map.put("lc", lc);
        map.put("ad", ad);
        map.put("cc", cc);
        return map;
    }

    @Test
    public void readsTheChannelFromTheApk() throws Exception {
        Host host = installedAs("META-INF/MANIFEST.MF", "META-INF/channel_IMQY-12;ikguanwang;TG000001");
        assertEquals(info("IMQY-12", "ikguanwang", "TG000001"), host.call(CH, "getAppChannelInfo", null).value);
        assertEquals("TG000001", host.call(CH, "getChannelInfoCc", null).value);
        assertEquals("IMQY-12", host.call(CH, "getChannelInfoLc", null).value);
        assertEquals("ikguanwang", host.call(CH, "getChannelInfoAd", null).value);
    }

    @Test
    public void fallsBackToTheDefaultChannel() throws Exception {
        Map<String, String> fallback = info("3000000000000000", "GF10000", "GF10000");
        assertEquals(fallback, installedAs("META-INF/MANIFEST.MF").call(CH, "getAppChannelInfo", null).value);
        assertEquals(fallback, installedAs("META-INF/channel_IMQY-12;ikguanwang").call(CH, "getAppChannelInfo", null).value);
        assertEquals(fallback, installedAs("META-INF/channel_IMQY-12;;TG000001").call(CH, "getAppChannelInfo", null).value);
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = new File(tmp.getRoot(), "gone.apk").getPath();
        assertEquals(fallback, new Host(null).call(CH, "getAppChannelInfo", null).value);
    }
}
