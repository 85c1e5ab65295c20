/*
 * Binds the tl.jdeDAS* keys like the other JDE service properties. A missing string key injects
 * null, a missing StarALL key injects false, and a StarALL value Spring cannot convert to boolean
 * fails bean creation.
 */
package com.galtebex.tlx10.server.config.properties;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

/**
 * The DAS server, from the tl.jdeDAS* settings.
 */
@Configuration
public class JdeDASProperties extends AbstractJdeServiceProperties {

    public JdeDASProperties(@Value("${tl.jdeDASProtocol:#{null}}") String protocol,
            @Value("${tl.jdeDASServer:#{null}}") String server,
            @Value("${tl.jdeDASPort:#{null}}") String port,
            @Value("${tl.jdeDASEnvironment:#{null}}") String environment,
            @Value("${tl.jdeDASStarALL:false}") boolean starALL) {
        super(protocol, server, port, environment, starALL);
    }
}
