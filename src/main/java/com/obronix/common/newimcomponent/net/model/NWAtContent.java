/*
 * Message content for mentions, registered under type 35, carrying a sub-type and the mentioned
 * users.
 */
package com.obronix.common.newimcomponent.net.model;

import com.obronix.common.newimcomponent.api.model.NWImBaseUserInfoEntity;

import java.util.List;

public class NWAtContent extends BaseMessageContent {

    public int type;// NW_MSG_SUB_TYPE_AT_ME, NW_MSG_SUB_TYPE_AT_ME_ALL
    public List<NWImBaseUserInfoEntity> users;
}
