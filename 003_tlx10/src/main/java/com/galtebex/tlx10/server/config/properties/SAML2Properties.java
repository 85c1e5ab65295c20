/*
 * Collects SAML2 settings from the tl.SAML2_ keys as plain strings. An absent key leaves its field
 * null instead of failing startup, so anything reading these values must allow null. The setters
 * replace values after injection without validation.
 */
package com.galtebex.tlx10.server.config.properties;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SAML2Properties {

    /**
     * The key name differs from the field: tl.SAML2_EntityId feeds applicationIdentifier.
     */
    @Value("${tl.SAML2_EntityId:#{null}}")
    private String applicationIdentifier;

    /**
     * Stored exactly as configured. Nothing here parses it as XML.
     */
    @Value("${tl.SAML2_metadataXml:#{null}}")
    private String metadataXml;

    @Value("${tl.SAML2_iDPIdentifier:#{null}}")
    private String idpIdentifier;

    @Value("${tl.SAML2_LoginUrl:#{null}}")
    private String loginUrl;

    @Value("${tl.SAML2_SLOUrl:#{null}}")
    private String sloUrl;

    @Value("${tl.SAML2_ResponseUrl:#{null}}")
    private String responseUrl;

    /**
     * The certificate text is kept as given, with no decoding or validation in this class.
     */
    @Value("${tl.SAML2_x509cert:#{null}}")
    private String x509cert;

    public String getApplicationIdentifier() {
        return applicationIdentifier;
    }

    public void setApplicationIdentifier(String applicationIdentifier) {
        this.applicationIdentifier = applicationIdentifier;
    }

    public String getMetadataXml() {
        return metadataXml;
    }

    public void setMetadataXml(String metadataXml) {
        this.metadataXml = metadataXml;
    }

    public String getIdpIdentifier() {
        return idpIdentifier;
    }

    public void setIdpIdentifier(String idpIdentifier) {
        this.idpIdentifier = idpIdentifier;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getSloUrl() {
        return sloUrl;
    }

    public void setSloUrl(String sloUrl) {
        this.sloUrl = sloUrl;
    }

    public String getResponseUrl() {
        return responseUrl;
    }

    public void setResponseUrl(String responseUrl) {
        this.responseUrl = responseUrl;
    }

    public String getX509cert() {
        return x509cert;
    }

    public void setX509cert(String x509cert) {
        this.x509cert = x509cert;
    }
}
