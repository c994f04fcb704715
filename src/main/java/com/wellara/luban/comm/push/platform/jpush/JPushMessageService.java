/*
 * Subclass of the JPush common service that adds no behaviour.
 */
package com.wellara.luban.comm.push.platform.jpush;

import cn.jpush.android.service.JCommonService;

public class JPushMessageService extends JCommonService {
}
