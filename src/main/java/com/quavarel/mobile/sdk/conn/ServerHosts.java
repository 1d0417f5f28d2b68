/*
 * Keeps the cloud server addresses as static state, read and written under the class lock: a
 * domain, a host and port, and an optional URL for each service. Each service getter returns that
 * service's URL with a trailing slash added. When the service URL is empty, the getter returns a
 * base URL built from the host (or else the domain) and the port. The OMS getter always returns
 * the base URL.
 */
package com.quavarel.mobile.sdk.conn;

import android.text.TextUtils;

/**
 * 云端各服务器的地址。每个地址都以 "/" 结尾，AppEnv.initUrl() 在其后拼接接口路径。
 * <p>单独设定过的服务器用设定的地址，其余都在 serverHost:serverPort 上。</p>
 */
public final class ServerHosts {

    private static String serverDomain = "";
    private static String serverHost = "";
    /**
     * A port of 0 or less is left out of the base URL.
     */
    private static int serverPort;

    private static String appServerUrl = "";
    private static String fileServerUrl = "";
    private static String videoServerUrl = "";
    private static String apkServerUrl = "";

    private ServerHosts() {
    }

    public static synchronized void setServerDomain(String domain) {
        serverDomain = domain == null ? "" : domain;
    }

    public static synchronized void setServerHost(String host) {
        serverHost = host == null ? "" : host;
    }

    public static synchronized void setServerPort(int port) {
        serverPort = port;
    }

    public static synchronized void setAppServerUrl(String url) {
        appServerUrl = url;
    }

    public static synchronized void setFileServerUrl(String url) {
        fileServerUrl = url;
    }

    public static synchronized void setVideoServerUrl(String url) {
        videoServerUrl = url;
    }

    public static synchronized void setApkServerUrl(String url) {
        apkServerUrl = url;
    }

    /**
     * "" while no host is known.
     */
    private static String baseUrl() {
        // A host that has been set takes precedence; the domain is used only while the host is
        // empty.
        String host = !TextUtils.isEmpty(serverHost) ? serverHost : serverDomain;
        if (TextUtils.isEmpty(host)) {
            return "";
        }
        return "http://" + host + (serverPort > 0 ? ":" + serverPort : "") + "/";
    }

    private static String orBase(String url) {
        if (TextUtils.isEmpty(url)) {
            return baseUrl();
        }
        return url.endsWith("/") ? url : url + "/";
    }

    public static synchronized String getAppServerUrl() {
        return orBase(appServerUrl);
    }

    public static synchronized String getFileServerUrl() {
        return orBase(fileServerUrl);
    }

    public static synchronized String getVideoServerUrl() {
        return orBase(videoServerUrl);
    }

    public static synchronized String getApkServerUrl() {
        return orBase(apkServerUrl);
    }

    public static synchronized String getOmsServerUrl() {
        return baseUrl();
    }
}
