/*
 * Data listener typed to an NvwaUserModel subtype. UserSDK.fetchUserModel passes it to the user
 * service.
 */
package com.obronix.common.user.api;

import com.obronix.common.baselibcomponent.base.BaseDataListener;

public interface FetchUserModelListener<E extends NvwaUserModel> extends BaseDataListener<E> {
}
