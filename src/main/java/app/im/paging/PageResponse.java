/*
 * Gson maps this from the JSON keys msgs and has_more, and the messages stay as unparsed
 * JsonElements for later conversion.
 */
package app.im.paging;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PageResponse {
    @SerializedName("msgs")
    public List<JsonElement> messages;

    @SerializedName("has_more")
    public boolean hasMore;
}
