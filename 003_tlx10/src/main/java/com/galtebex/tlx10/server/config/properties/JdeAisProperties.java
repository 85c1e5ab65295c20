/*
 * Reads the AIS connection values through constructor injection when Spring creates this bean and
 * passes them to the shared base class. Every string defaults to null and StarALL defaults to
 * false.
 */
package com.galtebex.tlx10.server.config.properties;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

/**
 * The AIS server, from the tl.jdeAIS* settings.
 */
@Configuration
public class JdeAisProperties extends AbstractJdeServiceProperties {

    public JdeAisProperties(@Value("${tl.jdeAISProtocol:#{null}}") String protocol,
            @Value("${tl.jdeAISServer:#{null}}") String server,
            @Value("${tl.jdeAISPort:#{null}}") String port,
            @Value("${tl.jdeAISEnvironment:#{null}}") String environment,
            @Value("${tl.jdeAISStarALL:false}") boolean starALL) {
        super(protocol, server, port, environment, starALL);
    }
}
