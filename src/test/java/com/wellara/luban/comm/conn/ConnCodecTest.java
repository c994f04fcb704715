package com.wellara.luban.comm.conn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.wellara.luban.comm.conn.core.codec.common.InKeConnPacketCodec;
import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;
import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacketProbe;
import com.wellara.luban.comm.conn.core.constant.Cmd;
import com.wellara.luban.comm.conn.core.crypto.Rc4Manager;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.uint.UInt32;
import com.wellara.luban.comm.conn.core.util.time.Backoff;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ConnCodecTest {

    @Test
    public void packetsRoundTripAndAreFramedByTheProbe() throws Exception {
        InKeConnPacket packet = new InKeConnPacket();
        packet.cmd = Cmd.LOGIN;
        packet.seq = UInt16.of(65534);
        packet.uid = UInt32.of(0xFFFFFFFFL);
        packet.session = UInt32.of(7);
        packet.setBody(new JSONObject().put("uid", 42));
        packet.setHeader(new JSONObject().put("long-uid", 42));
        byte[] bytes = InKeConnPacketCodec.toBytes(packet);
        assertEquals(24 + 10 + 15, bytes.length);
        assertEquals(0x89, bytes[0] & 0xFF);

        InKeConnPacketProbe probe = new InKeConnPacketProbe();
        assertEquals(-1, probe.probePacketSize(Arrays.copyOf(bytes, 19)));
        assertEquals(-1, probe.probePacketSize(Arrays.copyOf(bytes, bytes.length - 1)));
        byte[] two = Arrays.copyOf(bytes, bytes.length * 2);
        System.arraycopy(bytes, 0, two, bytes.length, bytes.length);
        assertEquals(bytes.length, probe.probePacketSize(two));

        InKeConnPacket read = InKeConnPacketCodec.fromBytes(bytes);
        assertEquals(Cmd.LOGIN, read.cmd);
        assertEquals(65534, read.seq.intValue());
        assertEquals(0xFFFFFFFFL, read.uid.longValue());
        assertEquals("{\"uid\":42}", read.getBodyStr());
        assertEquals("{\"long-uid\":42}", read.getHeadersStr());
    }

    @Test
    public void rc4MatchesTheKnownVectorAndIsItsOwnInverse() {
        Rc4Manager rc4 = new Rc4Manager("Key");
        byte[] encrypted = rc4.encrypt("Plaintext".getBytes());
        assertArrayEquals(new byte[]{(byte) 0xBB, (byte) 0xF3, 0x16, (byte) 0xE8, (byte) 0xD9, 0x40, (byte) 0xAF, 0x0A, (byte) 0xD3}, encrypted);
        assertEquals("Plaintext", new String(rc4.decrypt(encrypted)));
    }

    @Test
    public void reconnectBackoffGrowsByHalfUpToTwoSeconds() {
        Backoff backoff = new Backoff(400, 1.5f, 2000);
        int[] delays = new int[7];
        for (int i = 0; i < delays.length; i++) {
            backoff.computeNext();
            delays[i] = backoff.getCurDelay();
        }
        assertArrayEquals(new int[]{400, 600, 900, 1350, 2000, 2000, 2000}, delays);
        backoff.reset();
        assertEquals(400, backoff.getCurDelay());
    }
}
