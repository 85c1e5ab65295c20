/*
 * Reads the OAuth2 client registration and provider endpoints from tl.OAUTH_* settings into
 * mutable fields when Spring creates the bean. Every string is null when its key is unset, while
 * the scope array defaults to openid. The setters let code replace values afterwards without
 * changing the stored settings.
 */
package com.galtebex.tlx10.server.config.properties;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

/**
 * The OAuth2 / OpenID Connect provider that OAUTH sign-in uses, from the tl.OAUTH_* settings.
 */
@Configuration
public class OAuthProperties {

    /**
     * Issuer URI of the provider. When it is unset, the explicit authorization, token and JWK set
     * URIs below are the only endpoints this class holds.
     */
    @Value("${tl.OAUTH_issuerUri:#{null}}")
    private String issuerUri;

    @Value("${tl.OAUTH_authorizationUri:#{null}}")
    private String authorizationUri;

    @Value("${tl.OAUTH_tokenUri:#{null}}")
    private String tokenUri;

    @Value("${tl.OAUTH_jwkSetUri:#{null}}")
    private String jwkSetUri;

    /**
     * Name of the attribute that holds the user name; null when tl.OAUTH_userNameAttribute is
     * unset.
     */
    @Value("${tl.OAUTH_userNameAttribute:#{null}}")
    private String userNameAttribute;

    @Value("${tl.OAUTH_clientId:#{null}}")
    private String clientId;

    @Value("${tl.OAUTH_clientSecret:#{null}}")
    private String clientSecret;

    /**
     * Spring splits a comma-separated value into the array, so openid,profile gives two scopes;
     * when the key is unset, the array holds the single scope openid.
     */
    @Value("${tl.OAUTH_clientScope:openid}")
    private String[] clientScope;

    public String getIssuerUri() {
        return issuerUri;
    }

    public void setIssuerUri(String issuerUri) {
        this.issuerUri = issuerUri;
    }

    public String getAuthorizationUri() {
        return authorizationUri;
    }

    public void setAuthorizationUri(String authorizationUri) {
        this.authorizationUri = authorizationUri;
    }

    public String getTokenUri() {
        return tokenUri;
    }

    public void setTokenUri(String tokenUri) {
        this.tokenUri = tokenUri;
    }

    public String getJwkSetUri() {
        return jwkSetUri;
    }

    public void setJwkSetUri(String jwkSetUri) {
        this.jwkSetUri = jwkSetUri;
    }

    public String getUserNameAttribute() {
        return userNameAttribute;
    }

    public void setUserNameAttribute(String userNameAttribute) {
        this.userNameAttribute = userNameAttribute;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String[] getClientScope() {
        return clientScope;
    }

    public void setClientScope(String[] clientScope) {
        this.clientScope = clientScope;
    }
}
