/*
 * Binds the web server's protocol, server, port, environment and StarALL flag from the tl.jdeWeb*
 * keys. The parameter order must match the base constructor's order, or two string values are
 * swapped without any error.
 */
package com.galtebex.tlx10.server.config.properties;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

/**
 * The JDE web (HTML) server, from the tl.jdeWeb* settings.
 */
@Configuration
public class JdeWebProperties extends AbstractJdeServiceProperties {

    public JdeWebProperties(@Value("${tl.jdeWebProtocol:#{null}}") String protocol,
            @Value("${tl.jdeWebServer:#{null}}") String server,
            @Value("${tl.jdeWebPort:#{null}}") String port,
            @Value("${tl.jdeWebEnvironment:#{null}}") String environment,
            @Value("${tl.jdeWebStarALL:false}") boolean starALL) {
        super(protocol, server, port, environment, starALL);
    }
}
