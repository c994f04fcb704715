/*
 * Response model extending BaseModel whose nested data object carries a single integer status
 * value.
 */
package com.quavatro.ingkee.log.upload.model;

import com.wellara.core.network.model.BaseModel;

import java.io.Serializable;

public class QueryStatusModel extends BaseModel implements Serializable {
    public Data data;

    public static class Data implements Serializable {
        public int status;
    }
}
