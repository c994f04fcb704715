package com.obronix.common.newimcomponent.api.model;

import com.obronix.common.baselibcomponent.util.ProguardKeep;

public class NWRspClearConversationMessageEntity implements ProguardKeep {
}
