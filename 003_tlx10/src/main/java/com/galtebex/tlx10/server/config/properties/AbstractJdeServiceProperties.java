/*
 * Holds the five connection values of one JDE service in final fields, set once by a subclass
 * constructor that reads them from settings. The getters return them unchanged to
 * JdeServiceProperties callers.
 */
package com.galtebex.tlx10.server.config.properties;

/**
 * Connection details of a JDE service, from its tl.* settings; a value is null when its key is unset.
 */
public abstract class AbstractJdeServiceProperties implements JdeServiceProperties {

    private final String protocol;
    private final String server;
    private final String port;
    private final String environment;
    /**
     * A primitive boolean, so an unset StarALL key gives false rather than null, unlike the string
     * values.
     */
    private final boolean starALL;

    protected AbstractJdeServiceProperties(String protocol, String server, String port, String environment, boolean starALL) {
        this.protocol = protocol;
        this.server = server;
        this.port = port;
        this.environment = environment;
        this.starALL = starALL;
    }

    @Override
    public String getEnvironment() {
        return environment;
    }

    @Override
    public boolean getStarALL() {
        return starALL;
    }

    @Override
    public String getProtocol() {
        return protocol;
    }

    @Override
    public String getServer() {
        return server;
    }

    @Override
    public String getPort() {
        return port;
    }
}
