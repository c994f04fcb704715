/*
 * Holds a JSON string and rejects, at construction, any string that does not parse as a JSON
 * object.
 */
package com.obronix.nvwahttp.base.request

import org.json.JSONObject

class JsonStrRequestEntity(val data: String) {
    init {
        try {
            JSONObject(data)
        } catch (e: Exception) {
            throw IllegalArgumentException("仅支持JsonObject形式的数据", e)
        }
    }
}
