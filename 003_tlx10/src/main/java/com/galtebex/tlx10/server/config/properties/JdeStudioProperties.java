/*
 * Binds the JDE Studio connection from the tl.jdeStudio* keys through constructor parameters, so
 * the values are fixed once the bean exists; changing a key later has no effect on this instance
 * until the bean is recreated.
 */
package com.galtebex.tlx10.server.config.properties;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

/**
 * The JDE Studio server, from the tl.jdeStudio* settings.
 */
@Configuration
public class JdeStudioProperties extends AbstractJdeServiceProperties {

    public JdeStudioProperties(@Value("${tl.jdeStudioProtocol:#{null}}") String protocol,
            @Value("${tl.jdeStudioServer:#{null}}") String server,
            @Value("${tl.jdeStudioPort:#{null}}") String port,
            @Value("${tl.jdeStudioEnvironment:#{null}}") String environment,
            @Value("${tl.jdeStudioStarALL:false}") boolean starALL) {
        super(protocol, server, port, environment, starALL);
    }
}
