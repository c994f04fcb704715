package com.obronix.common.nvwa_im.entity;

import com.obronix.common.newimcomponent.api.model.response.NWRspKickoutGroupEntity;

import java.util.Map;

/**
 * Flutter 侧: 扩展字段以 Map 传递
 */
public class RspKickoutGroupEntityForFlutter extends NWRspKickoutGroupEntity<Map> {
}
