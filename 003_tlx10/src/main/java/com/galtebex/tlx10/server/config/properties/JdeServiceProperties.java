/*
 * Read-only accessors for enterprise service connection settings; the port is returned as a
 * string.
 */
package com.galtebex.tlx10.server.config.properties;

public interface JdeServiceProperties {

    String getEnvironment();

    boolean getStarALL();

    String getProtocol();

    String getServer();

    String getPort();
}
