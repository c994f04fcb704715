/*
 * Supplies the placeholder content JSON used for message types this version cannot display. It
 * parses the text into a new JSONObject on each call; a parse failure is printed and returns null.
 */
package com.obronix.common.newimcomponent.domain.utils;

import org.json.JSONException;
import org.json.JSONObject;

class JsonConfig {

    private static final String DEFAULT_CONTENT_JSON = "{\n" +
            "\t\t\t\t\t\"content\": \"【当前版本不支持此类型的消息，请升级！】\"\n" +
            "\t\t\t\t},";

    public static JSONObject getDefaultContentJson() {
        try {
            return new JSONObject(DEFAULT_CONTENT_JSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
