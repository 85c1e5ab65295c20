/*
 * Stores OAuth2 consents keyed by a composite consent ID, and finds or removes the one consent
 * held for a registered client and principal pair.
 */
package com.galtebex.tlx10.common.persistence.repositories.mapping.oauth;

import com.galtebex.tlx10.common.persistence.entities.domain.mapping.oauth.AuthorizationConsent;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface AuthorizationConsentRepository
        extends JpaRepository<AuthorizationConsent, AuthorizationConsent.AuthorizationConsentId> {
    /**
     * Empty when that client and principal have no stored consent.
     */
    Optional<AuthorizationConsent> findByRegisteredClientIdAndPrincipalName(String registeredClientId,
                                                                            String principalName);
    void deleteByRegisteredClientIdAndPrincipalName(String registeredClientId, String principalName);
}
