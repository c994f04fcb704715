/*
 * Fixes BaseDataListener's data type to SessionCheckRespondModel and adds no members.
 */
package com.obronix.common.user.api;

import com.obronix.common.baselibcomponent.base.BaseDataListener;

public interface SessionCheckListener extends BaseDataListener<SessionCheckRespondModel> {
}
