/*
 * Stores OAuth2 clients under a composite ID and finds one client by its client ID within one
 * application instance.
 */
package com.galtebex.tlx10.common.persistence.repositories.setting.oauth;

import com.galtebex.tlx10.common.persistence.entities.domain.setting.oauth.Client;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ClientRepository extends JpaRepository<Client, Client.ClientId> {
    Optional<Client> findByClientIdAndApplicationInstanceId(String clientId, String applicationInstanceId);
}
