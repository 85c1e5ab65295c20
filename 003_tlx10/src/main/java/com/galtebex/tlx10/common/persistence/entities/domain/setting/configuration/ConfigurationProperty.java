/*
 * Stores a setting's value in PROPVAL of CONFIGURATION_PROPERTIES, sized to 4000 characters in a
 * generated schema; values that can be longer go in ConfigurationPropertyLarge.
 */
package com.galtebex.tlx10.common.persistence.entities.domain.setting.configuration;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

/**
 * A setting of regular length.
 */
@Entity
@Table(name = "CONFIGURATION_PROPERTIES")
public class ConfigurationProperty extends AbstractConfigurationProperty {

    @Column(name = "PROPVAL", length = 4000)
    private String value;

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }
}
