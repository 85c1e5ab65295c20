/*
 * Gives the standard JPA create, read, update and delete operations for configuration properties
 * keyed by a Long ID.
 */
package com.galtebex.tlx10.common.persistence.repositories.setting.configuration;

import com.galtebex.tlx10.common.persistence.entities.domain.setting.configuration.ConfigurationProperty;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ConfigurationPropertyRepository extends JpaRepository<ConfigurationProperty, Long> {

}
