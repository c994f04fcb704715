/*
 * Plain Serializable holder of a URL, a title and display flags, with public fields that default
 * to Java's null and false.
 */
package com.talrivan.akso.webview.model;

import java.io.Serializable;

public class InKeH5ActivityParams implements Serializable{

    public String url;
    public String title;
    public boolean needShowNativeTitleBar;
    public boolean onlyShowBack;
    public boolean fitSystemUI;
    public boolean needAtom;//是否需要atom请求头
}
