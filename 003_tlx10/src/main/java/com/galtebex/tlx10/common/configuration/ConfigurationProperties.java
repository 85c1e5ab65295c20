package com.galtebex.tlx10.common.configuration;

import com.galtebex.tlx10.common.persistence.DatabaseDialect;

import java.util.Map;

/**
 * Built-in defaults of the tl.* settings (without the prefix), overridden by the rows of the setting
 * database.
 */
public final class ConfigurationProperties {

    public static final Map<String, String> DEFAULTS = Map.of("Dialect", DatabaseDialect.H2.getValue());

    private ConfigurationProperties() {
    }
}
