/*
 * Serializable holder for a single url string returned as a result.
 */
package com.quavatro.ingkee.log.upload.model;

import java.io.Serializable;

public class TrackLogResult implements Serializable {
    public String url;
}
