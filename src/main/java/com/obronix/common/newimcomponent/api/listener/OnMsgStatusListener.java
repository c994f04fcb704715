package com.obronix.common.newimcomponent.api.listener;

import java.util.List;
import com.obronix.common.newimcomponent.api.model.NWMsgStatusEntity;

public interface OnMsgStatusListener {
    void onNewMsgStatus(List<NWMsgStatusEntity> list);
}
