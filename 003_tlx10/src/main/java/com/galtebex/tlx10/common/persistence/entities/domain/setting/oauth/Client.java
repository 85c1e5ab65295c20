/*
 * Maps one registered OAuth2 client to a row of CLIENT, keyed by the client id together with the
 * application instance id, so the same client id can be registered separately for each instance.
 * Apart from the nested ClientId key class it has no logic. Every column is a string or Instant
 * that is read and written as is, and turning the lists and settings back into objects happens
 * outside this class.
 */
package com.galtebex.tlx10.common.persistence.entities.domain.setting.oauth;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.time.Instant;
import java.util.Objects;

/**
 * An OAuth2 client registered with the authorization server of an application instance. Sets of
 * values are comma-separated; the client and token settings are JSON.
 */
@Entity
@Table(name = "CLIENT")
@IdClass(Client.ClientId.class)
public class Client {

    /**
     * Key field. Neither key part is generated, so both must be set before saving; ClientId below
     * mirrors them by name and type.
     */
    @Id
    @Column(name = "CLIENT_ID")
    private String clientId;

    @Id
    @Column(name = "APPLICATION_INSTANCE_ID")
    private String applicationInstanceId;

    @Column(name = "CLIENT_ID_ISSUED_AT")
    private Instant clientIdIssuedAt;

    /**
     * Stored exactly as given; the entity neither hashes nor encodes it, so whatever form the
     * caller passes is what the column holds.
     */
    @Column(name = "CLIENT_SECRET")
    private String clientSecret;

    /**
     * Expiry of the secret; nothing in this class checks it against the clock.
     */
    @Column(name = "CLIENT_SECRET_EXPIRES_AT")
    private Instant clientSecretExpiresAt;

    @Column(name = "CLIENT_NAME")
    private String clientName;

    /**
     * Up to 1000 characters in a generated schema, as are the grant types, redirect URIs,
     * post-logout redirect URIs and scopes below.
     */
    @Column(name = "CLIENT_AUTHENTICATION_METHODS", length = 1000)
    private String clientAuthenticationMethods;

    @Column(name = "AUTHORIZATION_GRANT_TYPES", length = 1000)
    private String authorizationGrantTypes;

    @Column(name = "REDIRECT_URIS", length = 1000)
    private String redirectUris;

    @Column(name = "POST_LOGOUT_REDIRECT_URIS", length = 1000)
    private String postLogoutRedirectUris;

    @Column(name = "SCOPES", length = 1000)
    private String scopes;

    /**
     * Up to 2000 characters in a generated schema, as are the token settings; the entity does not
     * parse either.
     */
    @Column(name = "CLIENT_SETTINGS", length = 2000)
    private String clientSettings;

    @Column(name = "TOKEN_SETTINGS", length = 2000)
    private String tokenSettings;

    /**
     * The accessors below copy one field in or out without checks.
     */
    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getApplicationInstanceId() {
        return applicationInstanceId;
    }

    public void setApplicationInstanceId(String applicationInstanceId) {
        this.applicationInstanceId = applicationInstanceId;
    }

    public Instant getClientIdIssuedAt() {
        return clientIdIssuedAt;
    }

    public void setClientIdIssuedAt(Instant clientIdIssuedAt) {
        this.clientIdIssuedAt = clientIdIssuedAt;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public Instant getClientSecretExpiresAt() {
        return clientSecretExpiresAt;
    }

    public void setClientSecretExpiresAt(Instant clientSecretExpiresAt) {
        this.clientSecretExpiresAt = clientSecretExpiresAt;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getClientAuthenticationMethods() {
        return clientAuthenticationMethods;
    }

    public void setClientAuthenticationMethods(String clientAuthenticationMethods) {
        this.clientAuthenticationMethods = clientAuthenticationMethods;
    }

    public String getAuthorizationGrantTypes() {
        return authorizationGrantTypes;
    }

    public void setAuthorizationGrantTypes(String authorizationGrantTypes) {
        this.authorizationGrantTypes = authorizationGrantTypes;
    }

    public String getRedirectUris() {
        return redirectUris;
    }

    public void setRedirectUris(String redirectUris) {
        this.redirectUris = redirectUris;
    }

    public String getPostLogoutRedirectUris() {
        return postLogoutRedirectUris;
    }

    public void setPostLogoutRedirectUris(String postLogoutRedirectUris) {
        this.postLogoutRedirectUris = postLogoutRedirectUris;
    }

    public String getScopes() {
        return scopes;
    }

    public void setScopes(String scopes) {
        this.scopes = scopes;
    }

    public String getClientSettings() {
        return clientSettings;
    }

    public void setClientSettings(String clientSettings) {
        this.clientSettings = clientSettings;
    }

    public String getTokenSettings() {
        return tokenSettings;
    }

    public void setTokenSettings(String tokenSettings) {
        this.tokenSettings = tokenSettings;
    }

    public static class ClientId implements Serializable {
        private String clientId;
        private String applicationInstanceId;

        public ClientId() {
        }

        /**
         * Builds a key from both parts, in field order, for lookups by primary key.
         */
        public ClientId(String clientId, String applicationInstanceId) {
            this.clientId = clientId;
            this.applicationInstanceId = applicationInstanceId;
        }

        @Override
        public boolean equals(Object o) {
            // Equal only when both parts match, with null matching only null; a client id alone
            // never identifies a row.
            return o instanceof ClientId that && Objects.equals(clientId, that.clientId)
                    && Objects.equals(applicationInstanceId, that.applicationInstanceId);
        }

        @Override
        public int hashCode() {
            // Hashes the same two parts that equals compares, so equal keys always hash alike.
            return Objects.hash(clientId, applicationInstanceId);
        }
    }
}
