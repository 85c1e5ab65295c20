package com.galtebex.tlx10.common.persistence.repositories.mapping;

import com.galtebex.tlx10.common.persistence.entities.domain.mapping.Credential;

import org.springframework.context.annotation.Profile;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * Reads credentials from jpa datasource
 */
@Repository
@Profile("!demo")
public interface CredentialJpaRepository extends CredentialRepository, JpaRepository<Credential, Long> {
}
