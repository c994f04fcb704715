/*
 * Keeps a small bounded backlog of JSON log records in storage and turns it into text for sending.
 * b(Context, List, int) reads back the stored backlog, writes an empty string in its place and
 * appends new records filtered by the level saved under "key_c_l_l_v", keeping at most 10.
 * a(Context, Queue, int) stores a queue again after passing it through Helper.eneulret. b(Context,
 * Queue) builds the outgoing string from a queue. The level is set by a(Context, String) and read
 * by b(Context).
 */
package cn.com.chinatelecom.account.a;

import android.content.Context;
import android.text.TextUtils;

import cn.com.chinatelecom.account.api.Helper;
import cn.com.chinatelecom.account.api.e.h_2;

import java.net.URLEncoder;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class b extends cn.com.chinatelecom.account.api.d.a_2 {

    /**
     * Same as b(Context, List, int), so calls still take that method's class-wide lock.
     */
    public static Queue a(Context context, List list, int dropCustomerLevel) {
        return b(context, list, dropCustomerLevel);
    }

    public static String a(Context context, Queue queue) {
        return b(context, queue);
    }

    /**
     * Stores an empty string through the same c_2.a call that holds the saved backlog.
     */
    public static void a(Context context) {
        cn.com.chinatelecom.account.api.e.c_2.a(context, "");
    }

    // Stored level: 0 keeps all records, -1 keeps only records whose "rt" is not 0, -2 disables logging.
    public static void a(Context context, String level) {
        // Any text other than the three names, such as "all" in lower case, falls to the default
        // and keeps every record.
        int logLevel;
        switch (level) {
            case "ALL": {
                logLevel = 0;
                break;
            }
            case "OFF": {
                logLevel = -2;
                break;
            }
            case "ERROR": {
                logLevel = -1;
                break;
            }
            default: {
                logLevel = 0;
                break;
            }
        }
        try {
            cn.com.chinatelecom.account.api.e.c_2.a(context, "key_c_l_l_v", logLevel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void a(Context context, List list) {
        // An unreadable level comes back as 0, so records are still kept in that case.
        int dropCustomerLevel = b(context);
        // Level -2 means logging is off, so nothing is handed to a_2.a.
        if (dropCustomerLevel == -2) {
            return;
        }
        cn.com.chinatelecom.account.api.d.a_2.a(new c_2(context, list, dropCustomerLevel));
    }

    /**
     * Queue elements must be Strings: the cast on the next lines sits outside the try, so any
     * other type throws.
     */
    public static void a(Context context, Queue queue, int dropCustomerLevel) {
        JSONArray jsonArray = new JSONArray();
        if (queue != null && !queue.isEmpty()) {
            int itemCount = 0;
            for (Object item : queue) {
                String logJson = (String) item;
                try {
                    JSONObject jsonObject = new JSONObject(logJson);
                    // Skipped records do not count towards the limit
                    if (dropCustomerLevel == -1 && jsonObject.getInt("rt") == 0) {
                        continue;
                    }
                    jsonArray.put(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Records that fail to parse still count here; the check after the increment lets
                // 11 counted entries through before stopping.
                itemCount++;
                if (itemCount > 10) {
                    break;
                }
            }
        }
        // Stays null if Helper.eneulret throws; like the empty string for an empty array, it
        // leaves storage untouched.
        String payload = null;
        if (jsonArray.length() > 0) {
            try {
                payload = Helper.eneulret(jsonArray.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            payload = "";
        }
        if (!TextUtils.isEmpty(payload)) {
            cn.com.chinatelecom.account.api.e.c_2.a(context, payload);
        }
    }

    /**
     * Returns 0 when the read throws.
     */
    public static int b(Context context) {
        int level = 0;
        try {
            level = cn.com.chinatelecom.account.api.e.c_2.b(context, "key_c_l_l_v", 0);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return level;
    }

    public static String b(Context context, Queue queue) {
        JSONArray jsonArray = new JSONArray();
        // Falls back to the empty array text when encoding fails
        String payload = jsonArray.toString();
        // The queue must not be null here.
        if (!queue.isEmpty()) {
            for (Object item : queue) {
                String logJson = (String) item;
                try {
                    JSONObject jsonObject = new JSONObject(logJson);
                    jsonArray.put(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // With no parsable records, the empty string is returned without calling a_2.a.
        if (jsonArray.length() <= 0) {
            return "";
        }
        String json = jsonArray.toString();
        if (!TextUtils.isEmpty(json)) {
            try {
                // Helper.guulam output is URL-encoded as UTF-8 before being passed to a_2.a.
                payload = URLEncoder.encode(
                        Helper.guulam(context, json),
                        "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return a_2.a(h_2.c(), payload);
    }

    /**
     * Static synchronized, so concurrent callers are serialized on the class while the backlog is
     * read, cleared and refilled.
     */
    public static synchronized Queue b(Context context, List list, int dropCustomerLevel) {
        Queue queue = new ConcurrentLinkedQueue();
        String stored = cn.com.chinatelecom.account.api.e.c_2.a(context);
        if (!TextUtils.isEmpty(stored)) {
            byte[] plain = Helper.dneulret(cn.com.chinatelecom.account.api.a.c_2.a(stored));
            String restored = new String(plain);
            try {
                JSONArray jsonArray = new JSONArray(restored);
                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    // Reads indices 0 to 10, so up to 11 stored records; the loop at the end trims
                    // the total to 10.
                    if (i > 10) {
                        break;
                    }
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject != null) {
                        queue.add(jsonObject.toString());
                    }
                }
                // Reached only after the whole array parsed, so a backlog that fails to parse is
                // not overwritten here.
                cn.com.chinatelecom.account.api.e.c_2.a(context, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Any other level, such as -2, adds nothing from list.
        if (dropCustomerLevel == -1) {
            for (Object item : list) {
                String logJson = (String) item;
                try {
                    JSONObject jsonObject = new JSONObject(logJson);
                    if (jsonObject.getInt("rt") == 0) {
                        continue;
                    }
                    queue.add(logJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (dropCustomerLevel == 0) {
            queue.addAll(list);
        }
        // poll removes from the head, so the oldest entries, restored ones first, go. Example: 11
        // restored plus 3 new gives 14, and 4 are dropped.
        while (queue.size() > 10) {
            queue.poll();
        }
        return queue;
    }
}
