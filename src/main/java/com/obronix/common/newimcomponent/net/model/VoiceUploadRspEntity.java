/*
 * Response body of a voice upload, exposing the url returned by the server.
 */
package com.obronix.common.newimcomponent.net.model;

public class VoiceUploadRspEntity {
    public String url;
}
