package com.quavatro.ingkee.autotrack.monitor.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一个页面内的行为: 页面信息, 其中的点击, 以及来源路径
 */
public class BehaviorModel implements Serializable {
    public PageModel pageModel;
    public ArrayList<ClickModel> clickModels;
    public String refer;
}
