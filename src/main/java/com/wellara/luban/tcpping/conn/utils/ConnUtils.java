/*
 * Static helpers for the connection code: precondition checks, JSON dispatch, sequence numbers,
 * random strings, MD5, Netty channel teardown, UTF-8 conversion, per-uid client ids and a network
 * check. The two pieces of shared state are the seq counter and the client-id cache, and each is
 * changed only inside a synchronized static method, so both rely on the class lock.
 */
package com.wellara.luban.tcpping.conn.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.wellara.luban.comm.conn.tcp_channel.handler.InKeNettyHandler;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.tcpping.conn.protocol.InkeProtocol;
import com.wellara.luban.comm.conn.core.constant.ResCode;
import com.wellara.luban.comm.conn.core.util.Hex;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;

import java.io.Closeable;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xin.banana.base.Consumer;

public class ConnUtils {

    /**
     * Only genSeq changes this here, and it does so under the class lock.
     */
    static int seq;

    private static final Random RANDOM = new Random();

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

    public static void checkState(boolean expression, String reason) {
        if (!expression) {
            throw new IllegalStateException(reason);
        }
    }

    public static boolean isChannelActive(ChannelHandlerContext ctx) {
        return ctx != null && ctx.channel().isActive();
    }

    public static <T> void foreach(Iterable<? extends T> iterable, Consumer<T> action) {
        //noinspection Convert2streamapi
        for (T t : iterable) {
            action.accept(t);
        }
    }

    /**
     * A null or empty string returns without calling the dispatcher. Malformed JSON is logged and
     * also skips the dispatcher. Exceptions thrown by the dispatcher itself, other than
     * JSONException, propagate.
     */
    public static void parseJson(String jsonStr, Consumer<JSONObject> dispatcher) {
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(jsonStr);
            dispatcher.accept(json);
        } catch (JSONException exp) {
            ConnLog.e("MsgCenter", "parseJson", exp);
        }
    }

    private static void dispatchArray(Consumer<JSONObject> dispatcher, JSONArray array) throws JSONException {
        for (int i = 0, N = array.length(); i < N; ++i) {
            dispatcher.accept(array.getJSONObject(i));
        }
    }

    /**
     * The checks run in order: array first, then object, then the root. {"bus_buf":[{..},{..}]}
     * calls the dispatcher twice, {"bus_buf":{..}} calls it once with the inner object, and
     * {"x":1} calls it once with the root. If an array element is not an object, the loop stops
     * with a logged JSONException after the earlier elements have already been dispatched.
     */
    public static void parseBusBufJson(String jsonStr, Consumer<JSONObject> dispatcher) {
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }

        try {
            JSONObject root = new JSONObject(jsonStr);

            JSONArray array = root.optJSONArray("bus_buf");
            if (array != null) {
                dispatchArray(dispatcher, array);
                return;
            }

            JSONObject object = root.optJSONObject("bus_buf");
            if (object != null) {
                dispatcher.accept(object);
                return;
            }

            dispatcher.accept(root);
        } catch (JSONException exp) {
            ConnLog.e("MsgCenter", "parseJson", exp);
        }
    }

    public static synchronized UInt16 genSeq() {
        // When int overflow makes seq negative, it restarts from 0.
        seq++;
        if (seq < 0) {
            seq = 0;
        }
        // The modulus is 65535, so results range from 0 to 65534. The first call returns 1, and
        // seq 65535 maps to 0.
        return UInt16.of(seq % (Character.MAX_VALUE - Character.MIN_VALUE));
    }

    public static long nowInMills() {
        // This is monotonic time since boot, including deep sleep, so it suits measuring intervals
        // but not wall-clock timestamps.
        return SystemClock.elapsedRealtime();
    }

    /**
     * Builds size random lowercase letters. Size 0 gives "", and a negative size makes the
     * StringBuilder constructor throw.
     */
    public static String genRandomStr(int size) {
        StringBuilder builder = new StringBuilder(size);
        for (int i = 0; i < size; i++) {
            builder.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
        }
        return builder.toString();
    }

    public static String md5(String text) {
        // getBytes() uses the platform default charset, not InkeProtocol.ENCODING.
        return Hex.encodeHexString(getMd5Digest().digest(text.getBytes()));
    }

    private static MessageDigest getMd5Digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is rethrown unchecked so that callers need no try block.
            throw new IllegalArgumentException(e);
        }
    }

    public static void cancelFuture(Future<?> future) {
        // A null or already finished future is left alone. cancel(true) interrupts a running task.
        if (future != null && (!future.isDone())) {
            future.cancel(true);
        }
    }

    public static void closeChannel(Channel channel, String tag) {
        if (channel == null) {
            return;
        }

        // The InKeNettyHandler instances are detached first, before disconnect and close run.
        clearPipeline(channel.pipeline());

        try {
            channel.disconnect().addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture future) throws Exception {
                    ConnLog.i(tag, "disconnect channel: " + future.isSuccess());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ConnLog.e(tag, "disconnect channel error", e);
        } finally {
            // close runs in finally, so it is still attempted if disconnect throws. Both results
            // are logged later by the listeners, not at return.
            try {
                channel.close().addListener(new ChannelFutureListener() {
                    @Override
                    public void operationComplete(ChannelFuture future) throws Exception {
                        ConnLog.i(tag, "close channel: " + future.isSuccess());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                ConnLog.e(tag, "close channel error", e);
            }
        }
    }

    public static void clearPipeline(ChannelPipeline pipeline) {
        if (pipeline == null) {
            return;
        }

        Iterator<String> iterator = pipeline.names().iterator();
        while (iterator.hasNext()) {
            String name = iterator.next();
            ChannelHandler handler = pipeline.get(name);
            // Only handlers of this type are removed, by name; any other handlers stay in the
            // pipeline.
            if (handler instanceof InKeNettyHandler) {
                pipeline.remove(name);
            }
        }
    }

    public static int randInt(int min, int max) {
        checkArgument(min >= 0);
        checkArgument(max > 0);
        checkArgument(max > min);
        // The result lies in [min, max): for example, randInt(2, 5) yields 2, 3 or 4.
        return min + new Random().nextInt(max - min);
    }

    public static byte[] str2Bytes(String text) {
        return text.getBytes(InkeProtocol.ENCODING);
    }

    public static String bytes2Str(byte[] bytes) {
        return new String(bytes, InkeProtocol.ENCODING);
    }

    public static boolean isArrayEmpty(byte[] array) {
        // Returns true for both null and zero length.
        return array == null || array.length <= 0;
    }

    public static boolean isSuccess(InkeProtocol protocol) {
        // A null rescode would throw NullPointerException here.
        return protocol.rescode.equals(ResCode.SUCCESS);
    }

    private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyz";

    /**
     * "1484825612337#1231234@198$1234567"
     */
    public static synchronized String getClientId(long uid) {
        // Ids are cached per uid for the life of the process, and the lock guards the
        // LongSparseArray. The format is wallclock#elapsed@uid$random, matching the example above.
        String result = sClientIdMap.get(uid);
        if (result != null) {
            return result;
        }
        result = System.currentTimeMillis() + "#" + SystemClock.elapsedRealtime() + "@" + uid + "$" + new Random().nextInt();
        sClientIdMap.put(uid, result);
        return result;
    }
    private static final LongSparseArray<String> sClientIdMap = new LongSparseArray<>();

    public static boolean isNetworkConnected(Context context) {
        try {
            // Any exception, a missing service or no active network all give false.
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return false;
            }

            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            //ignore
        }
        return false;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Only IOException is swallowed; runtime exceptions from close still propagate.
                closeable.close();
            } catch (IOException ioe) {
                // ignore
            }
        }
    }
}
