/*
 * Maps one row of OAUTH2_AUTHORIZATION to a mutable JPA entity with one field, getter and setter
 * per column and no logic of its own. AuthorizationRepository saves these rows and finds one by
 * the value in its state column or in any of its four token value columns. Each token is spread
 * over loose columns (value, issued-at, expires-at, metadata, and claims for the ID token) rather
 * than an embedded type. The setters are independent of each other, so keeping one token's columns
 * consistent is up to the caller.
 */
package com.galtebex.tlx10.common.persistence.entities.domain.mapping.oauth;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.Instant;

/**
 * An OAuth2 authorization of the authorization server: its grant, state and the tokens issued for
 * it, each with its times and metadata (JSON).
 */
@Entity
@Table(name = "OAUTH2_AUTHORIZATION")
public class Authorization {

    /**
     * Assigned by the caller, not generated. Because it is not null when saved, Spring Data's save
     * merges the entity, so a new Authorization given an id already in the table replaces that row
     * instead of failing.
     */
    @Id
    @Column(name = "ID")
    private String id;

    /**
     * The client's id as a plain string. The mapping declares no relation or cascade to Client, so
     * the entity never loads or checks that client.
     */
    @Column(name = "REGISTERED_CLIENT_ID")
    private String registeredClientId;

    @Column(name = "PRINCIPAL_NAME")
    private String principalName;

    @Column(name = "AUTHORIZATION_GRANT_TYPE")
    private String authorizationGrantType;

    /**
     * Scopes as one string. The length of 1000 is only the width used when the schema is generated
     * from this mapping; JPA does not check it before writing.
     */
    @Column(name = "AUTHORIZED_SCOPES", length = 1000)
    private String authorizedScopes;

    @Column(name = "ATTRIBUTES", length = 4000)
    private String attributes;

    /**
     * Matched exactly by findByState and findByAnyTokenValue. Both return Optional, so a value
     * held by two rows (for the any-value lookup, in this column or any token value column) makes
     * Spring Data throw instead of picking one.
     */
    @Column(name = "STATE", length = 500)
    private String state;

    /**
     * Value of the authorization code. The 4000-character width here and on the other token value
     * columns leaves room for long token strings.
     */
    @Column(name = "AUTHORIZATION_CODE_VALUE", length = 4000)
    private String authorizationCodeValue;

    @Column(name = "AUTHORIZATION_CODE_ISSUED_AT")
    private Instant authorizationCodeIssuedAt;

    /**
     * Expiry of the code. Nothing in the entity compares it with the clock, so the repository
     * lookups still return a row whose code has expired.
     */
    @Column(name = "AUTHORIZATION_CODE_EXPIRES_AT")
    private Instant authorizationCodeExpiresAt;

    @Column(name = "AUTHORIZATION_CODE_METADATA", length = 2000)
    private String authorizationCodeMetadata;

    /**
     * Value of the issued access token, matched exactly by findByAccessTokenValue and
     * findByAnyTokenValue.
     */
    @Column(name = "ACCESS_TOKEN_VALUE", length = 4000)
    private String accessTokenValue;

    @Column(name = "ACCESS_TOKEN_ISSUED_AT")
    private Instant accessTokenIssuedAt;

    @Column(name = "ACCESS_TOKEN_EXPIRES_AT")
    private Instant accessTokenExpiresAt;

    @Column(name = "ACCESS_TOKEN_METADATA", length = 2000)
    private String accessTokenMetadata;

    @Column(name = "ACCESS_TOKEN_TYPE")
    private String accessTokenType;

    /**
     * Scopes granted to the access token, stored apart from authorizedScopes; nothing here keeps
     * the two in step.
     */
    @Column(name = "ACCESS_TOKEN_SCOPES", length = 1000)
    private String accessTokenScopes;

    /**
     * Refresh token value, matched exactly by findByRefreshTokenValue.
     */
    @Column(name = "REFRESH_TOKEN_VALUE", length = 4000)
    private String refreshTokenValue;

    @Column(name = "REFRESH_TOKEN_ISSUED_AT")
    private Instant refreshTokenIssuedAt;

    @Column(name = "REFRESH_TOKEN_EXPIRES_AT")
    private Instant refreshTokenExpiresAt;

    @Column(name = "REFRESH_TOKEN_METADATA", length = 2000)
    private String refreshTokenMetadata;

    /**
     * Value of the OpenID Connect ID token; its times, metadata and claims follow in their own
     * columns.
     */
    @Column(name = "OIDC_ID_TOKEN_VALUE", length = 4000)
    private String oidcIdTokenValue;

    @Column(name = "OIDC_ID_TOKEN_ISSUED_AT")
    private Instant oidcIdTokenIssuedAt;

    @Column(name = "OIDC_ID_TOKEN_EXPIRES_AT")
    private Instant oidcIdTokenExpiresAt;

    @Column(name = "OIDC_ID_TOKEN_METADATA", length = 2000)
    private String oidcIdTokenMetadata;

    /**
     * Claims of the ID token in one string of up to 2000 characters in a generated schema.
     */
    @Column(name = "OIDC_ID_TOKEN_CLAIMS", length = 2000)
    private String oidcIdTokenClaims;

    /**
     * Each accessor below reads or replaces one field as is, with no check or conversion; a null
     * passed to a setter is written as SQL NULL on the next flush.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRegisteredClientId() {
        return registeredClientId;
    }

    public void setRegisteredClientId(String registeredClientId) {
        this.registeredClientId = registeredClientId;
    }

    public String getPrincipalName() {
        return principalName;
    }

    public void setPrincipalName(String principalName) {
        this.principalName = principalName;
    }

    public String getAuthorizationGrantType() {
        return authorizationGrantType;
    }

    public void setAuthorizationGrantType(String authorizationGrantType) {
        this.authorizationGrantType = authorizationGrantType;
    }

    public String getAuthorizedScopes() {
        return authorizedScopes;
    }

    public void setAuthorizedScopes(String authorizedScopes) {
        this.authorizedScopes = authorizedScopes;
    }

    public String getAttributes() {
        return attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Setting the code value leaves its issued-at, expires-at and metadata fields untouched.
     */
    public String getAuthorizationCodeValue() {
        return authorizationCodeValue;
    }

    public void setAuthorizationCodeValue(String authorizationCodeValue) {
        this.authorizationCodeValue = authorizationCodeValue;
    }

    public Instant getAuthorizationCodeIssuedAt() {
        return authorizationCodeIssuedAt;
    }

    public void setAuthorizationCodeIssuedAt(Instant authorizationCodeIssuedAt) {
        this.authorizationCodeIssuedAt = authorizationCodeIssuedAt;
    }

    public Instant getAuthorizationCodeExpiresAt() {
        return authorizationCodeExpiresAt;
    }

    public void setAuthorizationCodeExpiresAt(Instant authorizationCodeExpiresAt) {
        this.authorizationCodeExpiresAt = authorizationCodeExpiresAt;
    }

    public String getAuthorizationCodeMetadata() {
        return authorizationCodeMetadata;
    }

    public void setAuthorizationCodeMetadata(String authorizationCodeMetadata) {
        this.authorizationCodeMetadata = authorizationCodeMetadata;
    }

    /**
     * Changing the access token value keeps the old times and metadata until they are set too.
     */
    public String getAccessTokenValue() {
        return accessTokenValue;
    }

    public void setAccessTokenValue(String accessTokenValue) {
        this.accessTokenValue = accessTokenValue;
    }

    public Instant getAccessTokenIssuedAt() {
        return accessTokenIssuedAt;
    }

    public void setAccessTokenIssuedAt(Instant accessTokenIssuedAt) {
        this.accessTokenIssuedAt = accessTokenIssuedAt;
    }

    public Instant getAccessTokenExpiresAt() {
        return accessTokenExpiresAt;
    }

    public void setAccessTokenExpiresAt(Instant accessTokenExpiresAt) {
        this.accessTokenExpiresAt = accessTokenExpiresAt;
    }

    public String getAccessTokenMetadata() {
        return accessTokenMetadata;
    }

    public void setAccessTokenMetadata(String accessTokenMetadata) {
        this.accessTokenMetadata = accessTokenMetadata;
    }

    public void setAccessTokenType(String accessTokenType) {
        this.accessTokenType = accessTokenType;
    }

    public String getAccessTokenScopes() {
        return accessTokenScopes;
    }

    public void setAccessTokenScopes(String accessTokenScopes) {
        this.accessTokenScopes = accessTokenScopes;
    }

    public String getRefreshTokenValue() {
        return refreshTokenValue;
    }

    public void setRefreshTokenValue(String refreshTokenValue) {
        this.refreshTokenValue = refreshTokenValue;
    }

    public Instant getRefreshTokenIssuedAt() {
        return refreshTokenIssuedAt;
    }

    public void setRefreshTokenIssuedAt(Instant refreshTokenIssuedAt) {
        this.refreshTokenIssuedAt = refreshTokenIssuedAt;
    }

    public Instant getRefreshTokenExpiresAt() {
        return refreshTokenExpiresAt;
    }

    public void setRefreshTokenExpiresAt(Instant refreshTokenExpiresAt) {
        this.refreshTokenExpiresAt = refreshTokenExpiresAt;
    }

    public String getRefreshTokenMetadata() {
        return refreshTokenMetadata;
    }

    public void setRefreshTokenMetadata(String refreshTokenMetadata) {
        this.refreshTokenMetadata = refreshTokenMetadata;
    }

    public String getOidcIdTokenValue() {
        return oidcIdTokenValue;
    }

    public void setOidcIdTokenValue(String oidcIdTokenValue) {
        this.oidcIdTokenValue = oidcIdTokenValue;
    }

    public Instant getOidcIdTokenIssuedAt() {
        return oidcIdTokenIssuedAt;
    }

    public void setOidcIdTokenIssuedAt(Instant oidcIdTokenIssuedAt) {
        this.oidcIdTokenIssuedAt = oidcIdTokenIssuedAt;
    }

    public Instant getOidcIdTokenExpiresAt() {
        return oidcIdTokenExpiresAt;
    }

    public void setOidcIdTokenExpiresAt(Instant oidcIdTokenExpiresAt) {
        this.oidcIdTokenExpiresAt = oidcIdTokenExpiresAt;
    }

    public String getOidcIdTokenMetadata() {
        return oidcIdTokenMetadata;
    }

    public void setOidcIdTokenMetadata(String oidcIdTokenMetadata) {
        this.oidcIdTokenMetadata = oidcIdTokenMetadata;
    }

    /**
     * Returns the claims string as stored; turning it back into a map is up to the caller.
     */
    public String getOidcIdTokenClaims() {
        return oidcIdTokenClaims;
    }

    public void setOidcIdTokenClaims(String oidcIdTokenClaims) {
        this.oidcIdTokenClaims = oidcIdTokenClaims;
    }
}
