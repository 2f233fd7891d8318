package com.sy277.sdk.api;

/**
 * The server the SDK talks to, and the paths appended to it.
 */
public class Constant {
    /**
     * The setting that points the SDK at a server, without a trailing slash.
     */
    public static String REQUEST_URL = "https://YOUR_REQUEST_URL";
    /**
     * The host of REQUEST_URL, set by HostHelper once REQUEST_URL answers.
     */
    public static String REQUEST_DOMAIN = "";

    public static final String INIT = "/sdk/init";
    public static final String REFRESH_GAME_DATA = "/sdk/game_data";
    public static final String GET_USER_CERTIFICATION = "/sdk/certification";
    public static final String UPDATE_USER_GAME_ONLINE = "/sdk/online";
    public static final String ANALYTICS_SPEED = "/sdk/speed";
    public static final String CERTIFICATION_PAGE = "/page/certification";
}
