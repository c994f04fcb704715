/*
 * Declares the contract for registering a user id, channel type and token with a host.
 */
package com.wellara.luban.comm.protocol;

import android.content.Context;

public interface LBCommHostProtocol {
    void registerByUid(Context context, long uid, int channelType,String token);
}
