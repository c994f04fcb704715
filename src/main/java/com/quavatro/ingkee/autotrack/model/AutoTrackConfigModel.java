/*
 * Network response model holding the names of events to upload.
 */
package com.quavatro.ingkee.autotrack.model;

import com.wellara.core.network.model.BaseModel;

import java.util.List;

public class AutoTrackConfigModel extends BaseModel {
    /**
     * 需要上报的事件名列表
     */
    public List<String> upload_event;
}
