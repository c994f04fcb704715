/*
 * User model whose extra state is kept as a raw JSON string.
 */
package app.user.model;

import com.obronix.common.user.NvwaUserProfile;
import com.obronix.common.user.api.NvwaUserModel;

public final class UserExtraModel extends NvwaUserModel<NvwaUserProfile> {

    public String json;
}
