/*
 * BaseDataListener whose data type is bound to NvwaUserModel or to a subtype that the implementer
 * chooses.
 */
package com.obronix.common.user.api.login;

import com.obronix.common.baselibcomponent.base.BaseDataListener;
import com.obronix.common.user.api.NvwaUserModel;

public interface GoogleLoginListener<E extends NvwaUserModel> extends BaseDataListener<E> {
}
