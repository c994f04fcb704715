/*
 * Voice message content registered under type 3, carrying duration and extend fields.
 */
package com.obronix.common.newimcomponent.net.model;

public class NWVoiceContent extends BaseMessageContent {

    public double duration;
    public String extend;

}
