package com.quavatro.ikpush.platform.jpush;

import cn.jpush.android.service.JCommonService;

/**
 * 极光消息服务
 */
public class JPushMessageService extends JCommonService {
}
