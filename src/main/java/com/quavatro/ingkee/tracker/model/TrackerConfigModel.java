/*
 * A BaseModel subclass carrying one public list of event-name strings, null by default.
 */
package com.quavatro.ingkee.tracker.model;

import com.wellara.core.network.model.BaseModel;

import java.util.List;

public class TrackerConfigModel extends BaseModel {
    public List<String> upload_event;  //即时上传的事件列表
}
