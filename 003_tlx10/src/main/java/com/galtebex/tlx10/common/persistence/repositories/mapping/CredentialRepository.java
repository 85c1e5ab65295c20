/*
 * Declares the case-insensitive lookup of every credential belonging to one owner.
 */
package com.galtebex.tlx10.common.persistence.repositories.mapping;

import com.galtebex.tlx10.common.persistence.entities.domain.mapping.Credential;

import java.util.List;

public interface CredentialRepository {
    List<Credential> findAllByOwnerIgnoreCase(String owner);
}
