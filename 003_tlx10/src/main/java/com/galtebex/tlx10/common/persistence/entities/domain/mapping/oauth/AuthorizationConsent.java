/*
 * Maps one consent row, keyed by the pair of registered client id and principal name, to a JPA
 * entity that holds the authorities as a single string. The nested AuthorizationConsentId mirrors
 * the two @Id fields so JPA can build and compare the composite key, which allows one row per
 * pair.
 */
package com.galtebex.tlx10.common.persistence.entities.domain.mapping.oauth;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.util.Objects;

/**
 * The authorities a principal consented to for a registered client.
 */
@Entity
@Table(name = "AUTHORIZATION_CONSENT")
@IdClass(AuthorizationConsent.AuthorizationConsentId.class)
public class AuthorizationConsent {

    @Id
    @Column(name = "REGISTERED_CLIENT_ID")
    private String registeredClientId;

    @Id
    @Column(name = "PRINCIPAL_NAME")
    private String principalName;

    @Column(name = "AUTHORITIES", length = 1000)
    private String authorities;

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

    public String getAuthorities() {
        return authorities;
    }

    public void setAuthorities(String authorities) {
        this.authorities = authorities;
    }

    public static class AuthorizationConsentId implements Serializable {
        private String registeredClientId;
        private String principalName;

        public AuthorizationConsentId() {
        }

        public AuthorizationConsentId(String registeredClientId, String principalName) {
            this.registeredClientId = registeredClientId;
            this.principalName = principalName;
        }

        @Override
        public boolean equals(Object o) {
            // Compares both parts with Objects.equals, so a null part equals only null; hashCode
            // below uses the same two parts, so equal keys hash alike.
            return o instanceof AuthorizationConsentId that && Objects.equals(registeredClientId, that.registeredClientId)
                    && Objects.equals(principalName, that.principalName);
        }

        @Override
        public int hashCode() {
            return Objects.hash(registeredClientId, principalName);
        }
    }
}
