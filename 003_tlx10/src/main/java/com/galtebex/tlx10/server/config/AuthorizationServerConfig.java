/*
 * Turns the server into an OAuth2 and OpenID Connect authorization server whenever
 * tl.jde_private_key is set and not false. One filter chain guards the authorization endpoints: it
 * sends browser requests to a login URL chosen by tl.AuthenticationType and accepts bearer JWTs.
 * Clients, authorizations and consents go through JPA-backed services. The client repository is
 * scoped to the tl.instance application instance and is passed to the other two services. A single
 * RSA key feeds one JWK source, and both the JWT encoder and decoder are built from it, so tokens
 * this server signs verify against that key.
 */
package com.galtebex.tlx10.server.config;

import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.RSAKey;
import com.nimbusds.jose.jwk.source.JWKSource;
import com.nimbusds.jose.proc.SecurityContext;
import com.galtebex.tlx10.common.persistence.repositories.mapping.oauth.AuthorizationConsentRepository;
import com.galtebex.tlx10.common.persistence.repositories.mapping.oauth.AuthorizationRepository;
import com.galtebex.tlx10.common.persistence.repositories.setting.oauth.ClientRepository;
import com.galtebex.tlx10.server.jose.Jwks;
import com.galtebex.tlx10.server.oauth.JpaOAuth2AuthorizationConsentService;
import com.galtebex.tlx10.server.oauth.JpaOAuth2AuthorizationService;
import com.galtebex.tlx10.server.oauth.JpaRegisteredClientRepository;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.http.MediaType;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.oauth2.jwt.JwtDecoder;
import org.springframework.security.oauth2.jwt.JwtEncoder;
import org.springframework.security.oauth2.jwt.NimbusJwtEncoder;
import org.springframework.security.oauth2.server.authorization.OAuth2AuthorizationConsentService;
import org.springframework.security.oauth2.server.authorization.OAuth2AuthorizationService;
import org.springframework.security.oauth2.server.authorization.client.RegisteredClientRepository;
import org.springframework.security.oauth2.server.authorization.config.annotation.web.configuration.OAuth2AuthorizationServerConfiguration;
import org.springframework.security.oauth2.server.authorization.config.annotation.web.configurers.OAuth2AuthorizationServerConfigurer;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.LoginUrlAuthenticationEntryPoint;
import org.springframework.security.web.util.matcher.MediaTypeRequestMatcher;

/**
 * Configures OAuth2 authorization server for the case when the server serves as a replacement of JDE.
 * <p>
 * For this configuration to be active, a JWT signing private key must be provided in "tl.jde_private_key" property.
 */
@Configuration(proxyBeanMethods = false)
@ConditionalOnProperty(name = "tl.jde_private_key", matchIfMissing = false)
public class AuthorizationServerConfig {

    /**
     * @return default Spring OAuth2 authorization server endpoint security filter chain.
     */
    @Bean
    @Order(1)
    public SecurityFilterChain authorizationServerSecurityFilterChain(
            HttpSecurity http,
            @Value("${tl.AuthenticationType:#{null}}") String authenticationType
    ) throws Exception {
        // Limits this chain to the authorization server's endpoints and applies their default
        // security. It must come first because getConfigurer below returns the configurer that
        // this call registers.
        OAuth2AuthorizationServerConfiguration.applyDefaultSecurity(http);
        http
                .cors(Customizer.withDefaults())
                .getConfigurer(OAuth2AuthorizationServerConfigurer.class)
                .oidc(Customizer.withDefaults());

        // A null type is mapped to an empty string because switching on a null String throws.
        // Matching is case-sensitive, so an unset type and a lower-case "oauth" both fall through
        // to /login.
        String loginUrl = switch (authenticationType == null ? "" : authenticationType) {
            case "OAUTH" -> "/oauth2/authorization/tlauth";
            case "WINDOWS" -> "/login/redirect";
            case "SAML2" -> "/saml2/authenticate/tlauth";
            default -> "/login";
        };

        // Only requests that accept text/html are redirected to the login URL, so browsers reach a
        // sign-in page while other callers get the chain's default handling. Bearer JWTs are
        // checked with the jwtDecoder bean.
        http
                .exceptionHandling((exceptions) -> exceptions
                        .defaultAuthenticationEntryPointFor(
                                new LoginUrlAuthenticationEntryPoint(loginUrl),
                                new MediaTypeRequestMatcher(MediaType.TEXT_HTML)
                        )
                )
                .oauth2ResourceServer(oauth2 -> oauth2.jwt(Customizer.withDefaults()));
        return http.build();
    }

    /**
     * Use persistence source client info retrieval repository.
     */
    @Bean
    public RegisteredClientRepository registeredClientRepository(
            ClientRepository clientRepository,
            @Value("${tl.instance}") String applicationInstanceId
    ) {
        // tl.instance has no default, so startup fails when it is neither configured nor set from
        // the first program argument that does not start with "-".
        return new JpaRegisteredClientRepository(clientRepository, applicationInstanceId);
    }

    /**
     * Use JPA to store OAuth2 user authorizations.
     */
    @Bean
    public OAuth2AuthorizationService oAuth2AuthorizationService(
            AuthorizationRepository authorizationRepository,
            RegisteredClientRepository registeredClientRepository
    ) {
        // Takes the registered client repository bean defined above rather than the raw JPA client
        // repository.
        return new JpaOAuth2AuthorizationService(authorizationRepository, registeredClientRepository);
    }

    /**
     * Use JPA to store OAuth2 consents.
     */
    @Bean
    public OAuth2AuthorizationConsentService oAuth2AuthorizationConsentService(
            AuthorizationConsentRepository authorizationConsentRepository,
            RegisteredClientRepository registeredClientRepository
    ) {
        return new JpaOAuth2AuthorizationConsentService(authorizationConsentRepository, registeredClientRepository);
    }

    /**
     * @return The source containing the JWT signing key, read from the property or generated when absent.
     */
    @Bean
    public JWKSource<SecurityContext> jwkSource(@Value("${tl.jde_private_key:#{null}}") String privateKey) {
        // A configured key string is parsed by Jwks.readRSAKey. When the property resolves to
        // null, the key comes from Jwks.generateRsa instead.
        RSAKey rsaKey;
        if (privateKey != null) {
            rsaKey = Jwks.readRSAKey(privateKey);
        } else {
            rsaKey = Jwks.generateRsa();
        }

        JWKSet jwkSet = new JWKSet(rsaKey);
        // The set holds one key, and each selection runs against that fixed set; a selector that
        // matches no key gets an empty list.
        return (jwkSelector, securityContext) -> jwkSelector.select(jwkSet);
    }

    @Bean
    public JwtDecoder jwtDecoder(JWKSource<SecurityContext> jwkSource) {
        // Built on the same source as the encoder, so tokens this server signs are verified with
        // the same key.
        return OAuth2AuthorizationServerConfiguration.jwtDecoder(jwkSource);
    }

    @Bean
    public JwtEncoder jwtEncoder(JWKSource<SecurityContext> jwkSource) {
        // Also used by the JWT authenticator in JdeConfig, which is created under the same
        // tl.jde_private_key condition.
        return new NimbusJwtEncoder(jwkSource);
    }
}
