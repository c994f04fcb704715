package net.calnovan;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.wellara.conn.core.uint.UInt16;
import com.wellara.facade.InKeConnFacade;

import app.connection.ConnectionManager;
import app.net.protocol.Packet;
import app.net.protocol.codec.CodecMarker;
import app.conn.constant.SessionCodes;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelPipeline;

import java.io.Closeable;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.function.Consumer;

public class NetUtils {
    public static final Random random = new Random();
    public static int sequence;

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    public static boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) InKeConnFacade.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            } else {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                return (networkInfo != null && networkInfo.isConnected());
            }
        } catch (Exception e){
            return false;
        }
    }

    public static long now() {
        return SystemClock.elapsedRealtime();
    }

    public static void checkStateWithMessage(boolean expression, String errorMessageTemplate) {
        if (!expression) {
            throw new IllegalStateException(errorMessageTemplate);
        }
    }

    public static MessageDigest md5Digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static <T> void forEachItem(Iterable<? extends T> items, Consumer<T> runnable) {
        for (T item : items) {
            runnable.accept(item);
        }
    }

    public static void dispatchJson(String jsonStr, Consumer<JSONObject> runnable) {
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }

        if (ConnectionManager.isEnabled()) {
            boolean validJSON = jsonStr.startsWith("[") || jsonStr.startsWith("{");
            checkState(validJSON);
        }

        try {
            if (jsonStr.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(jsonStr);
                dispatchArray(runnable, jsonArray);
            } else {
                JSONObject json = new JSONObject(jsonStr);
                JSONArray jsonArray = json.optJSONArray("bus_buf");
                if (jsonArray != null) {
                    dispatchArray(runnable, jsonArray);
                } else {
                    runnable.accept(json);
                }

            }
        } catch (JSONException e) {
            ConnLogger.error("MsgCenter", "parseJson", e);
            if (ConnectionManager.isEnabled()) {
                throw new RuntimeException("impossible", e);
            }
        }
    }

    public static byte[] toBytes(String string) {
        return string.getBytes(Packet.UTF8_CHARSET);
    }

    public static boolean isEmpty(byte[] str) {
        return str == null || str.length <= 0;
    }

    public static void dispatchArray(Consumer<JSONObject> runnable, JSONArray jsonArray) throws JSONException {
        final int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            runnable.accept(jsonArray.getJSONObject(i));
        }
    }

    public synchronized static UInt16 nextUInt16() {
        sequence += 1;
        if (sequence < 0) {
            sequence = 0;
        }

        return UInt16.fromInt((sequence % 65535));
    }

    public static String randomString(int length) {
        String str = "abcdefghijklmnopqrstuvwxyz";
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            char ch = str.charAt(random.nextInt(str.length()));
            sb.append(ch);
        }
        return sb.toString();
    }

    public static String hashMd5(String input) {
        return com.wellara.luban.comm.conn.core.util.Hex.encodeHexString(md5Digest().digest(input.getBytes()));
    }

    public static void cancel(Future<?> scheduledFuture) {
        if (scheduledFuture != null && !scheduledFuture.isDone()) {
            scheduledFuture.cancel(true);
        }
    }

    public static void closeChannel(ChannelFuture connectFuture, String tag) {
        Channel channel = connectFuture.channel();
        if (channel == null) {
            return;
        }
        removeHandlers(channel.pipeline());
        try {
            channel.disconnect().addListener(future -> ConnLogger.debug(tag, "disconnect future finish: " + future));
            channel.close().addListener(future -> ConnLogger.debug(tag, "close future finish:" + future));
        } catch (Exception e) {
            e.printStackTrace();
            ConnLogger.error(tag, "closeChannel", e);
        }
    }

    public static void removeHandlers(ChannelPipeline pipeline) {
        if (pipeline == null) {
            return;
        }
        final List<String> names = pipeline.names();
        for (String name : names) {
            final ChannelHandler handler = pipeline.get(name);
            if (handler instanceof CodecMarker) {
                pipeline.remove(name);
            }
        }
    }

    public static String decodeUtf8(byte[] bytes) {
        return new String(bytes, Packet.UTF8_CHARSET);
    }

    public static boolean isPacketType(Packet packet) {
        return packet.resultCode.equals(SessionCodes.CODE_0_ALT);
    }

    public static final LongSparseArray<String> sessionIds = new LongSparseArray<>();


    public synchronized static String getSessionId(long userId) {
        String sessionId = sessionIds.get(userId);
        if (sessionId != null) {
            return sessionId;
        }

        sessionId = System.currentTimeMillis() + "#" + SystemClock.elapsedRealtime() + "@" + userId + "$" + new SecureRandom().nextInt();
        sessionIds.put(userId, sessionId);
        return sessionId;
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            // ignore
        }
    }
}
