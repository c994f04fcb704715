/*
 * Updates the JSON string held by a UserExtraModel from server responses and single values; models
 * of any other type are left untouched by every method. Responses are read as objects with a
 * "data" member, and parse failures are caught and printed, leaving the stored JSON as it was.
 */
package app.user.model;

import com.obronix.common.user.api.NvwaUserModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserModelJson {

    public static <T extends NvwaUserModel<?>> void setUserData(T model, String data) {

        if (model instanceof UserExtraModel) {
            try {
                // Replaces the whole stored JSON with the response's data object; a response
                // without an object under data keeps the old value.
                JSONObject dataObject = new JSONObject(data).optJSONObject("data");
                if (dataObject != null) {
                    ((UserExtraModel) model).json = dataObject.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static <T extends NvwaUserModel<?>> void mergeUserData(T model, String data) {
        if (model instanceof UserExtraModel) {
            // A null stored JSON starts as an empty object so the merge has a base to write into.
            if (((UserExtraModel) model).json == null) {
                ((UserExtraModel) model).json = "{}";
            }
            try {
                JSONObject localObject = new JSONObject(((UserExtraModel) model).json);
                JSONObject dataObject = new JSONObject(data).optJSONObject("data");

                if (dataObject != null) {

                    // Only profile, audit and bind_info are copied, each replacing the local value
                    // when present; other data keys are ignored. For example local
                    // {"sid":"a","profile":{...}} merged with data {"audit":{...}} keeps sid and
                    // profile and adds audit.
                    JSONObject profileObject = dataObject.optJSONObject("profile");
                    if (profileObject != null) {
                        localObject.remove("profile");
                        localObject.put("profile", profileObject);
                    }

                    JSONObject auditObject = dataObject.optJSONObject("audit");
                    if (auditObject != null) {
                        localObject.remove("audit");
                        localObject.put("audit", auditObject);
                    }

                    JSONArray bindInfoObject = dataObject.optJSONArray("bind_info");
                    if (bindInfoObject != null) {
                        localObject.remove("bind_info");
                        localObject.put("bind_info", bindInfoObject);
                    }
                }
                ((UserExtraModel) model).json = localObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static <T extends NvwaUserModel<?>> void setProfile(T model, String profile) {

        if (model instanceof UserExtraModel) {
            try {
                JSONObject localObject = new JSONObject(((UserExtraModel) model).json);
                // The profile string must itself be a JSON object; it replaces any existing
                // profile whole rather than merging its fields.
                JSONObject profileObject = new JSONObject(profile);

                localObject.remove("profile");
                localObject.put("profile", profileObject);

                ((UserExtraModel) model).json = localObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static <T extends NvwaUserModel<?>> void setSid(T model, String sid) {

        if (model instanceof UserExtraModel) {
            try {
                JSONObject localObject = new JSONObject(((UserExtraModel) model).json);
                // Adds or overwrites the top-level sid key, keeping the rest of the stored JSON.
                localObject.put("sid", sid);
                ((UserExtraModel) model).json = localObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
