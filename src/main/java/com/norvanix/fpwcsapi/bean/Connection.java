/*
 * Holds the settings for one session with the WCS server: application key, SIP registration
 * details, capture size, transport flags, media providers, authentication token, status and client
 * identification strings. It extends CustomObject, so keys that have no field of their own can
 * travel in the inherited custom map beside these typed fields. Values are set and read through
 * plain accessors with no checks. Boolean and Integer wrappers stay null until set, which lets a
 * reader tell an unset option from an explicit false or zero. A new instance starts with appKey
 * "defaultApp", WebRTC as its only media provider and keepAlive false.
 */
package com.norvanix.fpwcsapi.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Inherits the custom map from CustomObject, but toString below does not print that map, so extra
 * keys never show in its output.
 */
public class Connection extends CustomObject {

    /**
     * Application key, used to identify application by WCS server
     */
    private String appKey;
    /**
     * Whether SIP registration is required
     */
    private Boolean sipRegisterRequired;
    /**
     * SIP Login used for registration
     */
    private String sipLogin;
    /**
     * SIP Auth Name used for registration
     */
    private String sipAuthenticationName;
    /**
     * SIP Password used for registration
     */
    private String sipPassword;
    /**
     * Visible SIP Name
     */
    private String sipVisibleName;
    /**
     * SIP Domain of SIP Provider
     */
    private String sipDomain;
    /**
     * SIP Outbound Proxy used for SIP registration
     */
    private String sipOutboundProxy;
    /**
     * SIP Port of SIP Provider
     */
    private Integer sipPort;
    /**
     * SIP Contact Parameters
     */
    private String sipContactParams;
    /**
     * Size of captured video
     */
    private Integer width;
    /**
     * Size of captured video
     */
    private Integer height;
    /**
     * Supported resolutions
     */
    String supportedResolutions;

    /**
     * Package-private, unlike most fields here, so code in this package can read or set it
     * directly as well as through getUseProxy and setUseProxy; null means not set.
     */
    Boolean useProxy;
    /**
     * Also package-private; null leaves the DTLS choice unset rather than false.
     */
    Boolean useDTLS;
    /**
     * List of available media providers to start call
     */
    private List<MediaProvider> mediaProviders = new ArrayList<MediaProvider>();

    /**
     * Authentication token
     */
    private String authToken;
    /**
     * Current status of session connection with WCS Server
     */
    private String status;


    /**
     * Client identification strings; only clientBrowserVersion has a default, and the other two
     * stay null until set.
     */
    private String clientVersion;
    private String clientOSVersion;
    private String clientBrowserVersion = "AndroidSdk/1.1";

    /**
     * Indicates whether connection should be kept alive
     * Default is false
     */
    private boolean keepAlive = false;

    /**
     * The list already exists from its field initializer, so WebRTC becomes its first and only
     * entry, and any provider added later goes after it.
     */
    public Connection () {
        appKey = "defaultApp";
        mediaProviders.add(MediaProvider.WebRTC);
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public Boolean getSipRegisterRequired() {
        return sipRegisterRequired;
    }

    public void setSipRegisterRequired(Boolean sipRegisterRequired) {
        this.sipRegisterRequired = sipRegisterRequired;
    }

    public String getSipLogin() {
        return sipLogin;
    }

    public void setSipLogin(String sipLogin) {
        this.sipLogin = sipLogin;
    }

    public String getSipAuthenticationName() {
        return sipAuthenticationName;
    }

    public void setSipAuthenticationName(String sipAuthenticationName) {
        this.sipAuthenticationName = sipAuthenticationName;
    }

    public String getSipPassword() {
        return sipPassword;
    }

    public void setSipPassword(String sipPassword) {
        this.sipPassword = sipPassword;
    }

    public String getSipVisibleName() {
        return sipVisibleName;
    }

    public void setSipVisibleName(String sipVisibleName) {
        this.sipVisibleName = sipVisibleName;
    }

    public String getSipDomain() {
        return sipDomain;
    }

    public void setSipDomain(String sipDomain) {
        this.sipDomain = sipDomain;
    }

    public String getSipOutboundProxy() {
        return sipOutboundProxy;
    }

    public void setSipOutboundProxy(String sipOutboundProxy) {
        this.sipOutboundProxy = sipOutboundProxy;
    }

    public Integer getSipPort() {
        return sipPort;
    }

    public void setSipPort(Integer sipPort) {
        this.sipPort = sipPort;
    }

    public String getSipContactParams() {
        return sipContactParams;
    }

    public void setSipContactParams(String sipContactParams) {
        this.sipContactParams = sipContactParams;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public String getSupportedResolutions() {
        return supportedResolutions;
    }

    public void setSupportedResolutions(String supportedResolutions) {
        this.supportedResolutions = supportedResolutions;
    }

    public Boolean getUseProxy() {
        return useProxy;
    }

    public void setUseProxy(Boolean useProxy) {
        this.useProxy = useProxy;
    }

    public Boolean getUseDTLS() {
        return useDTLS;
    }

    public void setUseDTLS(Boolean useDTLS) {
        this.useDTLS = useDTLS;
    }

    /**
     * Returns the field itself, not a new list, so callers add or remove providers through it and
     * this connection sees the change.
     */
    public List<MediaProvider> getMediaProviders() {
        return mediaProviders;
    }

    /**
     * Protected, so only subclasses and classes in this package can swap the whole list; the
     * argument is stored as given, and a null here makes getMediaProviders return null.
     */
    protected void setMediaProviders(List<MediaProvider> mediaProviders) {
        this.mediaProviders = mediaProviders;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    /**
     * keepAlive is a primitive, so unlike the wrapper fields it can never be null and reads false
     * until set.
     */
    public boolean isKeepAlive() {
        return keepAlive;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    @Override
    public String toString() {
        // Builds a one-line dump of every field in declaration order, with string values in single
        // quotes; a null string prints as 'null' inside the quotes.
        return "Connection{" +
                "appKey='" + appKey + '\'' +
                ", sipRegisterRequired=" + sipRegisterRequired +
                ", sipLogin='" + sipLogin + '\'' +
                ", sipAuthenticationName='" + sipAuthenticationName + '\'' +
                ", sipPassword='" + sipPassword + '\'' +
                ", sipVisibleName='" + sipVisibleName + '\'' +
                ", sipDomain='" + sipDomain + '\'' +
                ", sipOutboundProxy='" + sipOutboundProxy + '\'' +
                ", sipPort=" + sipPort +
                ", sipContactParams='" + sipContactParams + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", supportedResolutions='" + supportedResolutions + '\'' +
                ", useProxy=" + useProxy +
                ", useDTLS=" + useDTLS +
                ", mediaProviders=" + mediaProviders +
                ", authToken='" + authToken + '\'' +
                ", status='" + status + '\'' +
                ", clientVersion='" + clientVersion + '\'' +
                ", clientOSVersion='" + clientOSVersion + '\'' +
                ", clientBrowserVersion='" + clientBrowserVersion + '\'' +
                ", keepAlive=" + keepAlive +
                '}';
    }

    public String getClientBrowserVersion() {
        return clientBrowserVersion;
    }

    public void setClientBrowserVersion(String clientBrowserVersion) {
        this.clientBrowserVersion = clientBrowserVersion;
    }

    public String getClientOSVersion() {
        return clientOSVersion;
    }

    public void setClientOSVersion(String clientOSVersion) {
        this.clientOSVersion = clientOSVersion;
    }
}
