package com.galtebex.tlx10.server.config;

import com.galtebex.tlx10.server.jde.Authenticator;
import com.galtebex.tlx10.server.jde.JwtAuthenticator;
import com.galtebex.tlx10.server.jde.ResetPasswordAuthenticator;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.oauth2.jwt.JwtEncoder;

@Configuration
public class JdeConfig {

    /**
     * JWT authenticator configuration when JWT signing key is available.
     */
    @Bean
    @ConditionalOnProperty(name = "tl.jde_private_key", matchIfMissing = false)
    public Authenticator jwtAuthenticator(JwtEncoder jwtEncoder) {
        return new JwtAuthenticator(jwtEncoder);
    }

    /**
     * Reset password authenticator configuration when JWT signing key isn't available.
     */
    @Bean
    @ConditionalOnExpression("!T(org.springframework.util.StringUtils).hasText('${tl.jde_private_key:}')")
    public Authenticator resetPasswordAuthenticator() {
        return new ResetPasswordAuthenticator();
    }

    /**
     * The client that the AIS proxy forwards requests with: it keeps no cookies of its own and hands
     * redirects and compressed bodies back to the caller as they come.
     */
    @Bean
    public HttpClient aisHttpClient() {
        return HttpClients.custom()
                .disableCookieManagement()
                .disableRedirectHandling()
                .disableContentCompression()
                .build();
    }

}
