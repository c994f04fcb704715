/*
 * Callback that receives each message JSON that MsgCenter dispatches.
 */
package app.msg;

import org.json.JSONObject;

public interface ImMessageListener {
    void onNewMsg(JSONObject jsonObject);
}
