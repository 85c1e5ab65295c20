/*
 * Stores large configuration properties and looks one up by its name.
 */
package com.galtebex.tlx10.common.persistence.repositories.setting.configuration;

import com.galtebex.tlx10.common.persistence.entities.domain.setting.configuration.ConfigurationPropertyLarge;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ConfigurationPropertyLargeRepository extends JpaRepository<ConfigurationPropertyLarge, Long> {

    /**
     * Returns null when no property has that name.
     */
    ConfigurationPropertyLarge findOneByName(String name);

}
