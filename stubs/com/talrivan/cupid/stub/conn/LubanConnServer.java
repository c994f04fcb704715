/*
 * Stand-in for the LuBan long-connection server (not to be had): a small TCP server on loopback that speaks the
 * InKe packet protocol as the client code defines it (com.wellara.luban.comm.conn.core: 24-byte header, body,
 * JSON header; RSA handshake giving an RC4 session key, login with a gid, heartbeat, send with an ack, topic
 * subscribe/unsubscribe, sync of a topic's history, QoS-1 messages pushed down and re-sent until acked; a client
 * of protocol version V_1, the older connection stack, gets them once, with a msg-id, as it knows no QoS, and
 * bus_buf as an array, as its parser reads it; a message relayed to a topic goes without its sender's gid).
 * State is in memory. Its RSA key pair is its own; the client learns the public key through its own key store.
 */
package com.talrivan.cupid.stub.conn;

import com.wellara.luban.comm.conn.core.codec.common.InKeConnPacketCodec;
import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;
import com.wellara.luban.comm.conn.core.constant.Basic;
import com.wellara.luban.comm.conn.core.constant.Cmd;
import com.wellara.luban.comm.conn.core.constant.Mark;
import com.wellara.luban.comm.conn.core.constant.ResCode;
import com.wellara.luban.comm.conn.core.constant.Version;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.uint.UInt32;
import com.wellara.luban.comm.conn.core.util.Gzip;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;

import app.conn.crypto.Rc4Util;

public class LubanConnServer {
    public static final int PUBLIC_ID = 7;
    private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private final KeyPair keyPair;
    private final ServerSocket serverSocket;
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger gids = new AtomicInteger();
    private final AtomicLong msgIds = new AtomicLong(1000);
    private final AtomicLong linkSeqs = new AtomicLong();

    /** Connected clients. */
    public final List<Client> clients = new CopyOnWriteArrayList<>();
    /** Topic (live id) -> the clients subscribed to it. */
    public final Map<String, Set<Client>> topics = new ConcurrentHashMap<>();
    /** Topic (live id) -> the messages published on it, oldest first. */
    public final Map<String, List<JSONObject>> history = new ConcurrentHashMap<>();
    /** Every packet received, decoded (body decrypted), for a run to read back. */
    public final List<InKeConnPacket> received = new CopyOnWriteArrayList<>();

    /** When false the server stops answering heartbeats. */
    public volatile boolean answerHeartbeats = true;
    /** Seconds before an unacked QoS message is sent again. */
    public volatile long qosResendSeconds = 3;
    private volatile boolean closed;

    private static LubanConnServer sInstance;

    /** The server the app is pointed at (once per class loader), on a free loopback port. */
    public static synchronized LubanConnServer start() {
        if (sInstance == null) {
            try {
                sInstance = new LubanConnServer();
            } catch (Exception e) {
                throw new IllegalStateException("can't start the long-connection stand-in", e);
            }
        }
        return sInstance;
    }

    public LubanConnServer() throws Exception {
        this(0);
    }

    public LubanConnServer(int port) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keyPair = generator.generateKeyPair();
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "luban-conn-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String host() {
        return serverSocket.getInetAddress().getHostAddress();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** The server's RSA public key, X.509 in Base64. */
    public String publicKeyBase64() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    public void close() {
        closed = true;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Client client : clients) {
            client.close();
        }
        scheduler.shutdownNow();
    }

    private void acceptLoop() {
        while (!closed) {
            try {
                Socket socket = serverSocket.accept();
                Client client = new Client(socket);
                clients.add(client);
                Thread reader = new Thread(client::readLoop, "luban-conn-client-" + socket.getPort());
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Publishes a message on a topic: kept in its history and pushed down to its subscribers as QoS-1 messages. */
    public void publish(String topic, JSONObject message) {
        history.computeIfAbsent(topic, k -> new CopyOnWriteArrayList<>()).add(message);
        Set<Client> subscribers = topics.get(topic);
        if (subscribers != null) {
            for (Client client : subscribers) {
                client.pushQos(message);
            }
        }
    }

    /** Sends an InKe push (Cmd.PUSH) down to the logged-in clients of a uid. */
    public void push(long uid, JSONObject message) {
        for (Client client : clients) {
            if (client.loggedIn && client.uid == uid) {
                client.write(client.packet(Cmd.PUSH, UInt16.of(0), ResCode.SUCCESS, client.wrap(message), null));
            }
        }
    }

    private JSONObject wrap(Object busBuf) {
        try {
            return new JSONObject().put("bus_buf", busBuf);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomKey(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        return sb.toString();
    }

    /** One client connection. */
    public final class Client {
        private final Socket socket;
        private final OutputStream out;
        public volatile String sessionKey;
        public volatile long uid;
        public volatile String gid;
        public volatile boolean loggedIn;
        public volatile UInt32 session = UInt32.of(0L);
        /** QoS message id -> the message, until the client acks it. */
        public final Map<String, JSONObject> unacked = new ConcurrentHashMap<>();
        /** The protocol version the client's handshake spoke (the older connection stack speaks V_1, without QoS). */
        public volatile UInt16 version = Version.CURRENT_VERSION;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        /** bus_buf as this client's parser reads it: a V_1 client (NetUtils.dispatchJson) takes an array, not an object. */
        JSONObject wrap(Object busBuf) {
            return LubanConnServer.this.wrap(Version.V_1.equals(version) && busBuf instanceof JSONObject
                    ? new JSONArray().put(busBuf) : busBuf);
        }

        void close() {
            clients.remove(this);
            for (Set<Client> subscribers : topics.values()) {
                subscribers.remove(this);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        void readLoop() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (!closed) {
                    handle(readPacket(in));
                }
            } catch (Exception e) {
                // the client went away or sent what cannot be read
            } finally {
                close();
            }
        }

        private InKeConnPacket readPacket(DataInputStream in) throws IOException {
            byte[] fixed = new byte[InKeConnPacket.BODY_LEN_FIELD_START + InKeConnPacket.BODY_LEN_FIELD_LENGTH];
            in.readFully(fixed);
            int bodyLength = ((fixed[18] & 0xFF) << 8) | (fixed[19] & 0xFF);
            byte[] body = new byte[bodyLength];
            in.readFully(body);
            byte[] header = new byte[0];
            byte[] headLen = new byte[0];
            if (Mark.hasHeader(fixed[0])) {
                headLen = new byte[InKeConnPacket.HEAD_LEN_FIELD_LENGTH];
                in.readFully(headLen);
                header = new byte[ByteBuffer.wrap(headLen).getInt()];
                in.readFully(header);
            }
            ByteBuffer all = ByteBuffer.allocate(fixed.length + body.length + headLen.length + header.length);
            all.put(fixed).put(body).put(headLen).put(header);
            return InKeConnPacketCodec.fromBytes(all.array());
        }

        private void handle(InKeConnPacket packet) throws Exception {
            if (packet.cmd.equals(Cmd.HAND_SHAKE_USER_CONNECTION)) {
                handshake(packet);
                return;
            }
            if (sessionKey == null) {
                write(packet(packet.cmd, packet.seq, ResCode.RE_HANDSHAKE, null, null));
                return;
            }
            if (!Cmd.UN_ENCRYPT_CMD_S.contains(packet.cmd) && packet.getBody().length > 0) {
                packet.setBody(Rc4Util.rc4Crypt(packet.getBody(), sessionKey), true);
            }
            received.add(packet);
            if (packet.cmd.equals(Cmd.LOGIN)) {
                login(packet);
            } else if (!loggedIn) {
                write(packet(packet.cmd, packet.seq, ResCode.RE_LOGIN, null, null));
            } else if (packet.cmd.equals(Cmd.HEART_BEAT_USER_CONNECTION)) {
                if (answerHeartbeats) {
                    write(packet(packet.cmd, packet.seq, ResCode.SUCCESS, null, null));
                }
            } else if (packet.cmd.equals(Cmd.SUBSCRIBE)) {
                subscribe(packet);
            } else if (packet.cmd.equals(Cmd.SYNC)) {
                JSONObject headers = packet.getHeadersJson();
                String liveId = headers == null ? "" : headers.optString("liveid");
                List<JSONObject> held = history.getOrDefault(liveId, Collections.emptyList());
                write(packet(Cmd.SYNC, packet.seq, ResCode.SUCCESS, wrap(new JSONArray(held)), null));
            } else if (packet.cmd.equals(Cmd.PING)) {
                write(packet(Cmd.PING, packet.seq, ResCode.SUCCESS,
                        wrap(new JSONObject().put("size", packet.getBody().length)), null));
            } else if (Basic.SINGLE_PUSH_RESPONSE.equals(packet.basic)) {
                JSONArray acks = packet.getBodyJson() == null ? null : packet.getBodyJson().optJSONArray("bus_buf");
                for (int i = 0; acks != null && i < acks.length(); i++) {
                    unacked.remove(acks.getJSONObject(i).optString("qos-msgid"));
                }
            } else {
                message(packet);
            }
        }

        private void handshake(InKeConnPacket packet) throws Exception {
            version = packet.version;
            ByteBuffer body = ByteBuffer.wrap(packet.getBody());
            body.getShort();
            int publicId = body.get() & 0xFF;
            if (publicId != PUBLIC_ID) {
                write(packet(packet.cmd, packet.seq, ResCode.RSA_KEY_EXPIRED, null, null));
                return;
            }
            byte[] encrypted = new byte[body.remaining()];
            body.get(encrypted);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            ByteBuffer plain = ByteBuffer.wrap(cipher.doFinal(encrypted));
            byte[] token = new byte[plain.getShort() & 0xFFFF];
            plain.get(token);
            byte[] randomKey = new byte[plain.getShort() & 0xFFFF];
            plain.get(randomKey);
            if (token.length == 0 || randomKey.length == 0) {
                write(packet(packet.cmd, packet.seq, UInt16.of(1), null, null));
                return;
            }
            sessionKey = randomKey(16);
            session = UInt32.of(random.nextInt() & 0x7FFFFFFFL);
            byte[] reply = new JSONObject().put("key", sessionKey).toString().getBytes(StandardCharsets.UTF_8);
            InKeConnPacket response = packet(packet.cmd, packet.seq, ResCode.SUCCESS, null, null);
            response.setBody(Rc4Util.rc4Crypt(reply, new String(randomKey, StandardCharsets.UTF_8)), false);
            writeRaw(response);
        }

        private void login(InKeConnPacket packet) throws JSONException {
            JSONObject body = packet.getBodyJson();
            uid = body == null ? 0 : body.optLong("uid");
            if (gid == null) {
                gid = "gid-" + gids.incrementAndGet();
            }
            loggedIn = true;
            write(packet(Cmd.LOGIN, packet.seq, ResCode.SUCCESS,
                    wrap(new JSONObject().put("gid", gid).put("retcode", 0)), null));
        }

        private void subscribe(InKeConnPacket packet) {
            ByteBuffer body = ByteBuffer.wrap(packet.getBody());
            int action = body.getShort() & 0xFFFF;
            String[] fields = new String[4];  // domain, group, topic, live id
            for (int i = 0; i < fields.length; i++) {
                byte[] bytes = new byte[body.getShort() & 0xFFFF];
                body.get(bytes);
                fields[i] = new String(bytes, StandardCharsets.UTF_8);
            }
            String liveId = fields[3];
            if (action == 0x0200) {
                Set<Client> subscribers = topics.get(liveId);
                if (subscribers != null) {
                    subscribers.remove(this);
                }
            } else {
                topics.computeIfAbsent(liveId, k -> ConcurrentHashMap.newKeySet()).add(this);
            }
            write(packet(Cmd.SUBSCRIBE, packet.seq, ResCode.SUCCESS, null, null));
        }

        /** A business message: acked to the sender; one naming a topic ("liveid") is published on it. */
        private void message(InKeConnPacket packet) throws JSONException {
            JSONObject body = packet.getBodyJson();
            JSONObject busBuf = body == null ? null : body.optJSONObject("bus_buf");
            if (busBuf == null) {
                write(packet(packet.cmd, packet.seq, UInt16.of(400), wrap(new JSONObject().put("error", "no bus_buf")), null));
                return;
            }
            long id = msgIds.incrementAndGet();
            write(packet(packet.cmd, packet.seq, ResCode.SUCCESS,
                    wrap(new JSONObject().put("ack", true).put("msg_id", id).put("received", busBuf)), null));
            String topic = busBuf.optString("liveid");
            if (!topic.isEmpty()) {
                JSONObject relayed = new JSONObject(busBuf.toString()).put("msg_id", id).put("from", uid);
                relayed.remove("gid");  // the sender's login gid: a receiver drops a message of a gid not its own
                publish(topic, relayed);
            }
        }

        /** Pushes a QoS-1 message; it is sent again every qosResendSeconds until acked. */
        void pushQos(JSONObject message) {
            if (Version.V_1.equals(version)) {
                // a V_1 client knows no QoS: the message goes down once, with its msg-id
                try {
                    write(packet(Cmd.COMMON, UInt16.of(0), ResCode.SUCCESS, wrap(message),
                            new JSONObject().put("msg-id", msgIds.incrementAndGet()).put("long-uid", uid)));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
            String qosMsgId = "q" + msgIds.incrementAndGet();
            unacked.put(qosMsgId, message);
            sendQos(qosMsgId, message);
        }

        private void sendQos(String qosMsgId, JSONObject message) {
            if (!unacked.containsKey(qosMsgId) || closed || !clients.contains(this)) {
                return;
            }
            try {
                JSONObject headers = new JSONObject()
                        .put("msg-id", msgIds.incrementAndGet())
                        .put("qos-level", 1)
                        .put("qos-msgid", qosMsgId)
                        .put("link-seq", linkSeqs.incrementAndGet())
                        .put("long-uid", uid);
                write(packet(Cmd.COMMON, UInt16.of(0), ResCode.SUCCESS, wrap(message), headers));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            scheduler.schedule(() -> sendQos(qosMsgId, message), qosResendSeconds, TimeUnit.SECONDS);
        }

        InKeConnPacket packet(UInt16 cmd, UInt16 seq, UInt16 rescode, JSONObject body, JSONObject headers) {
            InKeConnPacket packet = new InKeConnPacket();
            packet.cmd = cmd;
            packet.seq = seq;
            packet.uid = UInt32.of(0L);
            packet.session = session;
            packet.rescode = rescode;
            if (body != null) {
                packet.setBody(body);
            }
            packet.setHeader(headers == null ? new JSONObject() : headers);
            return packet;
        }

        /** Writes a packet, its body encrypted with the session key and zipped as the client expects for its cmd. */
        synchronized void write(InKeConnPacket packet) {
            byte[] body = packet.getBody();
            if (body.length > 0) {
                if (!Cmd.NO_UNZIP_CMD_S.contains(packet.cmd)) {
                    body = Gzip.zip(body);
                }
                if (!Cmd.UN_DECRYPT_CMD_S.contains(packet.cmd) && sessionKey != null) {
                    body = Rc4Util.rc4Crypt(body, sessionKey);
                }
                packet.setBody(body, false);
            }
            writeRaw(packet);
        }

        private synchronized void writeRaw(InKeConnPacket packet) {
            try {
                out.write(InKeConnPacketCodec.toBytes(packet));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }
    }

    /** Clients subscribed to a topic. */
    public int subscribers(String topic) {
        Set<Client> set = topics.get(topic);
        return set == null ? 0 : set.size();
    }

    /** The clients logged in. */
    public List<Client> loggedIn() {
        List<Client> result = new ArrayList<>();
        for (Iterator<Client> it = clients.iterator(); it.hasNext(); ) {
            Client client = it.next();
            if (client.loggedIn) {
                result.add(client);
            }
        }
        return result;
    }
}
