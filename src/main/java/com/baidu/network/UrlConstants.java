package com.baidu.network;

/**
 * Addresses of the app's server. Every URL sits under one base address, a setting read in one place
 * (baseUrl): the system property "photowonder.server", by default the stand-in server on this
 * machine. Requests read these fields when they are built, so setBaseUrl applies to the next one.
 */
public class UrlConstants {

    public static final String BASE_URL_PROPERTY = "photowonder.server";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:18080";

    /**
     * Sent as app_id with every request.
     */
    public static final String appId = "photowonder";

    public static String carouselAdUrl;
    public static String adRotatorUrl;
    public static String materialHomepageUrl;
    public static String materialListUrl;
    public static String materialInfoUrl;
    public static String materialDownloadNumUrl;
    public static String materialCheckNewUrl;
    public static String checkUpdateUrl;
    public static String updateCounterUrl;
    public static String bindDownloadUrl;
    public static String informationUrl;
    public static String adConfigUrl;

    private static String base;

    static {
        setBaseUrl(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL));
    }

    public static String baseUrl() {
        return base;
    }

    /**
     * Points every URL at another base, e.g. "http://127.0.0.1:18080"; a trailing slash is dropped.
     */
    public static synchronized void setBaseUrl(String baseUrl) {
        base = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        carouselAdUrl = base + "/carousel";
        adRotatorUrl = base + "/material/adrotator";
        materialHomepageUrl = base + "/material/homepage";
        materialListUrl = base + "/material/list";
        materialInfoUrl = base + "/material/info";
        materialDownloadNumUrl = base + "/material/downloadnum";
        materialCheckNewUrl = base + "/material/checknew";
        checkUpdateUrl = base + "/update/check";
        updateCounterUrl = base + "/update/counter";
        bindDownloadUrl = base + "/update/binddownload";
        informationUrl = base + "/information";
        adConfigUrl = base + "/adconfig";
    }
}
