/*
 * Holds two shared integer constants for the HTTP network layer, with no behaviour.
 */
package com.quavatro.ingkee.network.http;

/**
 * 配置文件类，部分常量
 */
public class Configs {
    public final static int REFRESH_TIME = 20;
    public final static int DEFAULT_MILLISECONDS = 60000;
}
