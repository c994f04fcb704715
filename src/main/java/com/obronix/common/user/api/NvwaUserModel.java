/*
 * Gson-mapped user model: uid, sid, first-registration and first-active flags, a visitor int, an
 * audit entry, bind entries from bind_info, and a profile of type E.
 */
package com.obronix.common.user.api;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.user.NvwaUserProfile;

public class NvwaUserModel<E extends NvwaUserProfile> {
    public long uid = 0L;
    public String sid = "";
    public boolean first_regist = false;
    public boolean first_active = false;
    public int visitor;
    public AuditEntity audit;

    @SerializedName("bind_info")
    public BindInfo[] bindInfo;

    @SerializedName("profile")
    public E profile;

    @Override
    public String toString() {
        return "LoginUserModel{" +
                "uid=" + uid +
                ", sid='" + sid + '\'' +
                ", first_regist=" + first_regist +
                ", first_active=" + first_active +
                '}';
    }
}
