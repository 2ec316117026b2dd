package com.company.project;

/**
 * 全局常量
 */
public class CommConstants {
    // Intent extra that carries the address a WebViewActivity loads.
    public static final String WEB_URL = "web_url";
}
