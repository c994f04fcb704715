/*
 * Static helpers for the connection layer: argument and state checks that throw unchecked
 * exceptions, JSON parsing that hands each parsed object to a Consumer, random strings and MD5 hex
 * digests, string and byte conversions in the packet encoding, a per-uid client id cache, and
 * null-tolerant cleanup of Closeables and Futures. The JSON methods log parse failures and swallow
 * them unless the strict flag is set, in which case they rethrow them wrapped in RuntimeException.
 * The client id map is static and is guarded by the class lock through the synchronized
 * getClientId.
 */
package com.wellara.luban.comm.conn.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.wellara.luban.comm.conn.channel.factory.InKeChannelFactory;
import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;
import com.wellara.luban.comm.conn.core.constant.ResCode;

import java.io.Closeable;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xin.banana.base.Consumer;

public class ConnUtils {

    /**
     * Shared by genRandomStr; randInt creates its own Random instead.
     */
    private static final Random RANDOM = new Random();
    private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyz";

    public static void checkArgument(boolean valid) {
        if (!valid) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkState(boolean valid) {
        if (!valid) {
            throw new IllegalStateException();
        }
    }

    public static void checkState(boolean valid, String msg) {
        if (!valid) {
            throw new IllegalStateException(msg);
        }
    }

    /**
     * Visits elements in iteration order; a null queue throws NullPointerException from the
     * for-each loop.
     */
    public static <T> void foreach(Iterable<? extends T> queue, Consumer<T> visitor) {
        for (T t : queue) {
            visitor.accept(t);
        }

    }

    /**
     * Null factories are skipped, so the result can be shorter than the input while keeping the
     * order of the remaining types.
     */
    public static List<String> getConnTypes(List<InKeChannelFactory> supportedConns) {
        List<String> supportedConnTypes = new ArrayList<>();
        for (InKeChannelFactory conn : supportedConns) {
            if (conn != null) {
                supportedConnTypes.add(conn.getType());
            }
        }
        return supportedConnTypes;
    }

    public static void parseJson(String message, Consumer<JSONObject> consumer) {
        parseJson(message, consumer, false);
    }

    /**
     * A null or empty message returns without calling the consumer. On a JSON syntax error the
     * failure is logged under tag MsgCenter; non-strict mode then returns without calling the
     * consumer, while strict mode rethrows it wrapped in RuntimeException.
     */
    public static void parseJson(String message, Consumer<JSONObject> consumer, boolean strict) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(message);
            consumer.accept(obj);
        } catch (JSONException e) {
            ConnLog.e("MsgCenter", "parseJson", e);
            if (strict) {
                throw new RuntimeException("impossible", e);
            }
        }
    }

    /**
     * getJSONObject throws JSONException for an element that is not an object; elements before it
     * have already been passed to the consumer.
     */
    private static void dispatchArray(Consumer<JSONObject> consumer, JSONArray array) throws JSONException {
        int n = array.length();
        for (int i = 0; i < n; i++) {
            consumer.accept(array.getJSONObject(i));
        }
    }

    public static void parseBusBufJson(String message, Consumer<JSONObject> consumer) {
        parseBusBufJson(message, consumer, false);
    }

    /**
     * In strict mode a message not starting with [ or { fails checkState with
     * IllegalStateException before parsing; a message starting with [ passes that check but then
     * fails in the JSONObject constructor and is rethrown as RuntimeException.
     */
    public static void parseBusBufJson(String message, Consumer<JSONObject> consumer, boolean strict) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (strict) {
            checkState(message.startsWith("[") || message.startsWith("{"));
        }
        try {
            JSONObject obj = new JSONObject(message);
            parseBusBufJson(obj, consumer);
        } catch (JSONException e) {
            ConnLog.e("MsgCenter", "parseJson", e);
            if (strict) {
                throw new RuntimeException("impossible", e);
            }
        }
    }

    public static void parseBusBufJson(JSONObject jObj, Consumer<JSONObject> consumer) {
        parseBusBufJson(jObj, consumer, false);
    }

    /**
     * Accepts three shapes: a bus_buf array sends each element to the consumer, a bus_buf object
     * sends that object, and anything else sends jObj itself. For example
     * {"bus_buf":[{...},{...}]} gives two calls, and {"x":1} gives one call with the outer object.
     */
    public static void parseBusBufJson(JSONObject jObj, Consumer<JSONObject> consumer, boolean strict) {
        if (jObj == null) {
            return;
        }
        try {
            JSONArray arr = jObj.optJSONArray("bus_buf");
            if (arr != null) {
                dispatchArray(consumer, arr);
            } else {
                JSONObject obj = jObj.optJSONObject("bus_buf");
                if (obj != null) {
                    consumer.accept(obj);
                } else {
                    consumer.accept(jObj);
                }
            }
        } catch (JSONException e) {
            ConnLog.e("MsgCenter", "parseJson", e);
            if (strict) {
                throw new RuntimeException("impossible", e);
            }
        }
    }


    /**
     * elapsedRealtime counts milliseconds since boot, including deep sleep, so values suit
     * measuring intervals but not wall-clock time.
     */
    public static long nowInMills() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Picks each of length lowercase letters uniformly from ALPHABET; length 0 gives an empty
     * string, and a negative length throws from the StringBuilder constructor.
     */
    public static String genRandomStr(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
        }
        return sb.toString();
    }

    /**
     * getBytes() with no argument uses the platform default charset, not InKeConnPacket.ENCODING.
     */
    public static String md5(String msg) {
        MessageDigest digest = getMd5Digest();
        return Hex.encodeHexString(digest.digest(msg.getBytes()));
    }

    /**
     * A fresh MessageDigest is made on each call, so no digest state is shared between threads.
     */
    private static MessageDigest getMd5Digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            //Usually not going to happen
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Returns a value in [min, max): randInt(2, 5) computes 2 + nextInt(3), giving 2, 3 or 4. min
     * must be non-negative and below max, or IllegalArgumentException is thrown.
     */
    public static int randInt(int min, int max) {
        checkArgument(min >= 0);
        checkArgument(max > 0);
        checkArgument(max > min);
        Random random = new Random();
        return min + random.nextInt(max - min);
    }

    public static byte[] str2Bytes(String body) {
        return body.getBytes(InKeConnPacket.ENCODING);
    }

    public static String bytes2Str(byte[] body) {
        // A null array maps to an empty string instead of throwing.
        return body == null ? "" : new String(body, InKeConnPacket.ENCODING);
    }

    public static boolean isArrayEmpty(byte[] array) {
        return array == null || array.length <= 0;
    }

    /**
     * Compares rescode to ResCode.SUCCESS with equals, so a null rescode throws
     * NullPointerException.
     */
    public static boolean isSuccess(InKeConnPacket p) {
        return p.rescode.equals(ResCode.SUCCESS);
    }

    /**
     * Holds one client id per uid for the life of the process; this class never removes entries.
     */
    private static final LongSparseArray<String> sClientIdMap = new LongSparseArray<>();

    public static synchronized String getClientId(long uid) {
        String clientId = sClientIdMap.get(uid);
        if (clientId != null) {
            return clientId;
        }
        clientId = System.currentTimeMillis() + "#" +
                SystemClock.elapsedRealtime() + "@" +
                uid + "$" + new Random().nextInt();
        sClientIdMap.put(uid, clientId);
        return clientId;
    }

    /**
     * Check whether the Android device is network connected.
     *
     * @return true if it is connected, otherwise false.
     */
    public static boolean isNetworkConnected(Context context) {
        // Any exception thrown while querying connectivity is reported as not connected.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A null argument is a no-op, and close failures are ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    public static void cancelFuture(Future<?> future) {
        // Finished futures are left alone; otherwise cancel(true) also interrupts the task if it
        // is already running.
        if (future != null && !future.isDone()) {
            future.cancel(true);
        }
    }
}
