/*
 * Stores a setting's value as a large object in PROPVAL of CONFIGURATION_PROPERTIES_LARGE, so it
 * has no 4000-character width, and otherwise behaves exactly like ConfigurationProperty.
 */
package com.galtebex.tlx10.common.persistence.entities.domain.setting.configuration;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Lob;
import jakarta.persistence.Table;

/**
 * A setting whose value may be long (a key, a certificate).
 */
@Entity
@Table(name = "CONFIGURATION_PROPERTIES_LARGE")
public class ConfigurationPropertyLarge extends AbstractConfigurationProperty {

    @Lob
    @Column(name = "PROPVAL")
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
