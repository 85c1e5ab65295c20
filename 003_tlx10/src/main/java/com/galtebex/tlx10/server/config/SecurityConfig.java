package com.galtebex.tlx10.server.config;

import com.galtebex.tlx10.common.persistence.repositories.mapping.CredentialRepository;
import com.galtebex.tlx10.server.config.properties.CorsProperties;
import com.galtebex.tlx10.server.config.properties.OAuthProperties;
import com.galtebex.tlx10.server.config.properties.SAML2Properties;
import com.galtebex.tlx10.server.oauth.CustomAuthorizationRequestResolver;
import com.galtebex.tlx10.server.saml.Saml2AssertionValidator;
import com.galtebex.tlx10.server.security.CredentialSelectionConfigurer;
import com.galtebex.tlx10.server.security.CredentialSelectionSuccessHandler;
import com.galtebex.tlx10.server.security.JdeAisNegotiateSecurityFilter;
import com.galtebex.tlx10.server.security.JdeAisTokenRequestMatcher;
import com.galtebex.tlx10.server.security.LoginRedirectFilter;
import com.galtebex.tlx10.server.security.OncePerRequestDelegateFilter;
import com.galtebex.tlx10.server.security.SimpleWindowsConfigurer;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.opensaml.security.x509.X509Support;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.actuate.autoconfigure.security.servlet.EndpointRequest;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.security.authorization.AuthorizationDecision;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configurers.AuthorizeHttpRequestsConfigurer;
import org.springframework.security.config.annotation.web.configurers.CsrfConfigurer;
import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.security.oauth2.client.registration.ClientRegistrationRepository;
import org.springframework.security.oauth2.client.registration.ClientRegistrations;
import org.springframework.security.oauth2.client.registration.InMemoryClientRegistrationRepository;
import org.springframework.security.oauth2.client.web.OAuth2AuthorizationRequestResolver;
import org.springframework.security.oauth2.core.AuthorizationGrantType;
import org.springframework.security.oauth2.core.ClientAuthenticationMethod;
import org.springframework.security.provisioning.InMemoryUserDetailsManager;
import org.springframework.security.saml2.core.Saml2X509Credential;
import org.springframework.security.saml2.provider.service.authentication.OpenSaml4AuthenticationProvider;
import org.springframework.security.saml2.provider.service.metadata.OpenSamlMetadataResolver;
import org.springframework.security.saml2.provider.service.registration.InMemoryRelyingPartyRegistrationRepository;
import org.springframework.security.saml2.provider.service.registration.RelyingPartyRegistration;
import org.springframework.security.saml2.provider.service.registration.RelyingPartyRegistrationRepository;
import org.springframework.security.saml2.provider.service.registration.RelyingPartyRegistrations;
import org.springframework.security.saml2.provider.service.web.DefaultRelyingPartyRegistrationResolver;
import org.springframework.security.saml2.provider.service.web.RelyingPartyRegistrationResolver;
import org.springframework.security.saml2.provider.service.web.Saml2MetadataFilter;
import org.springframework.security.saml2.provider.service.web.authentication.Saml2WebSsoAuthenticationFilter;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.access.ExceptionTranslationFilter;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.security.web.authentication.SavedRequestAwareAuthenticationSuccessHandler;
import org.springframework.security.web.authentication.www.BasicAuthenticationFilter;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.IpAddressMatcher;
import org.springframework.security.web.util.matcher.OrRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;
import org.springframework.web.cors.CorsConfiguration;
import org.springframework.web.cors.CorsConfigurationSource;
import org.springframework.web.cors.UrlBasedCorsConfigurationSource;

import waffle.spring.NegotiateSecurityFilter;
import waffle.spring.NegotiateSecurityFilterEntryPoint;

/**
 * Spring Security Configuration for all authentication/authorization types used in TLX10.
 *
 */
@Configuration(proxyBeanMethods = false)
@EnableWebSecurity
public class SecurityConfig {

    private static final String[] IGNORE_REQUESTS = new String[]{
            "/error",
            "/tl/license-missing",
            "/favicon.ico",
            "/css/**",
            "/images/**",
            "/js/**",
            "/logos/**"
    };

    /**
     * Read once at startup, defaulting to false; it picks the success handler bean and, in every
     * chain built below, whether credential selection is applied.
     */
    @Value("${tl.EnableXREF:false}")
    private boolean crossReferenceEnabled;

    /**
     * Passed to each CredentialSelectionConfigurer built in this class.
     */
    @Autowired
    private ApplicationContext context;

    /**
     * Injected by the OAuth and SAML2 chains as their login success handler; the Windows chains do
     * not use this bean.
     */
    @Bean
    public AuthenticationSuccessHandler authenticationSuccessHandler() {
        // With cross-reference on, CredentialSelectionSuccessHandler is used; otherwise the
        // saved-request handler sends the user back to the URL that first triggered the login.
        if (crossReferenceEnabled) {
            return new CredentialSelectionSuccessHandler();
        } else {
            return new SavedRequestAwareAuthenticationSuccessHandler();
        }
    }

    /**
     * Order 1 puts this chain before every other chain here, so actuator requests are claimed here
     * and never reach the chains at orders 5 and 10.
     */
    @Bean
    @Order(1)
    public SecurityFilterChain actuatorSecurityFilterChain(final HttpSecurity http) throws Exception {
        // Restricts this chain to actuator endpoints; every other request falls through to the
        // later chains.
        http.securityMatcher(EndpointRequest.toAnyEndpoint());

        // define the IP address matchers for localhost
        final RequestMatcher hasLocalAddress = new OrRequestMatcher(new IpAddressMatcher("127.0.0.0/8"), new IpAddressMatcher("::1/128"));

        // disable csrf for machine-talk
        http.csrf(csrf -> csrf.disable());
        // only allow access to actuator endpoints from localhost
        http.authorizeHttpRequests((authz) -> authz.anyRequest().access((authentication, authorizationContext) ->
                new AuthorizationDecision(hasLocalAddress.matches(authorizationContext.getRequest()))));
        // allow anonymous access
        http.anonymous(Customizer.withDefaults());

        return http.build();
    }

    @Bean
    @Order(5)
    @ConditionalOnProperty(name = "tl.AuthenticationType", havingValue = "WINDOWS", matchIfMissing = false)
    public SecurityFilterChain jdeAisProxyWindowsSecurityFilterChain(final HttpSecurity http,
                                                                     final CredentialRepository credentialRepository,
                                                                     final JdeAisNegotiateSecurityFilter waffleNegotiateSecurityFilter,
                                                                     final NegotiateSecurityFilterEntryPoint negotiateSecurityFilterEntryPoint)
            throws Exception {

        http.csrf(csrf -> csrf.disable())
                .securityMatcher("/jderest/**")
                .cors(Customizer.withDefaults())
                .authorizeHttpRequests(authorize -> authorize
                        .requestMatchers("/jderest/defaultconfig").permitAll()
                        .requestMatchers(new JdeAisTokenRequestMatcher()).permitAll()
                        .anyRequest().authenticated())
                .httpBasic(basic -> basic.authenticationEntryPoint(negotiateSecurityFilterEntryPoint).realmName("TLX10"))
                .addFilterBefore(new OncePerRequestDelegateFilter(waffleNegotiateSecurityFilter), BasicAuthenticationFilter.class);

        // in cross reference mode the credential selection configurer is applied to the proxied JDE requests
        if (crossReferenceEnabled) {
            http.apply(new CredentialSelectionConfigurer<HttpSecurity>(context, credentialRepository, "/jderest/**")
                    .successHandler((request, response, auth) -> {
                        // no-op success handler
                    }));
        } else {
            // otherwise use the simple windows configuration
            configureSimpleWindowsAuthentication(http);
        }

        return http.build();
    }

    /**
     * This chain has no security matcher, so it takes every request not already claimed by the
     * order-1 or order-5 chains.
     */
    @Bean
    @Order(10)
    @ConditionalOnProperty(name = "tl.AuthenticationType", havingValue = "WINDOWS", matchIfMissing = false)
    public SecurityFilterChain defaultWindowsSecurityFilterChain(final HttpSecurity http,
                                                                 final CredentialRepository credentialRepository,
                                                                 final NegotiateSecurityFilter waffleNegotiateSecurityFilter,
                                                                 NegotiateSecurityFilterEntryPoint negotiateSecurityFilterEntryPoint) throws Exception {
        // CSRF is enforced only for POST /email. Static and error paths are open, and everything
        // else needs authentication. The negotiate filter runs before basic authentication, and
        // LoginRedirectFilter is placed ahead of exception translation so it sees the request
        // before any access-denied handling starts.
        http.csrf(SecurityConfig::protectPasswordReset)
                .cors(Customizer.withDefaults())
                .authorizeHttpRequests(authorize -> ignoreRequests(authorize)
                        .anyRequest().authenticated())
                .httpBasic(basic -> basic.authenticationEntryPoint(negotiateSecurityFilterEntryPoint).realmName("TLX10"))
                .addFilterBefore(new OncePerRequestDelegateFilter(waffleNegotiateSecurityFilter), BasicAuthenticationFilter.class)
                // login redirect filter using the negotiate entry point, placed before exception translation
                .addFilterBefore(new LoginRedirectFilter(negotiateSecurityFilterEntryPoint), ExceptionTranslationFilter.class);

        // The two branches are exclusive: with cross-reference, credential selection applies and
        // skips IGNORE_REQUESTS; without it, only SimpleWindowsConfigurer is applied.
        if (crossReferenceEnabled) {
            // in cross reference mode enable the credential selection configurer
            configureCredentialSelection(http, credentialRepository);
        } else {
            // otherwise use the simple windows configuration
            configureSimpleWindowsAuthentication(http);
        }

        return http.build();
    }

    /**
     * Empty in-memory user details service used with Windows authentication.
     *
     * @return an empty user details manager
     */
    @Bean
    @ConditionalOnProperty(name = "tl.AuthenticationType", havingValue = "WINDOWS", matchIfMissing = false)
    public InMemoryUserDetailsManager userDetailsService() {
        // The manager holds no users, so any username lookup made through this bean finds nothing.
        return new InMemoryUserDetailsManager();
    }

    /**
     * The catch-all OAuth chain has no security matcher, so it serves every request the actuator
     * chain does not claim.
     */
    @Bean
    @Order(10)
    @ConditionalOnProperty(name = "tl.AuthenticationType", havingValue = "OAUTH", matchIfMissing = false)
    public SecurityFilterChain defaultOAuthSecurityFilterChain(final HttpSecurity http,
                                                               final CredentialRepository credentialRepository,
                                                               final AuthenticationSuccessHandler authenticationSuccessHandler,
                                                               final OAuth2AuthorizationRequestResolver oAuth2AuthorizationRequestResolver) throws Exception {

        // CSRF and path rules match the other default chains: only POST /email is CSRF-checked,
        // and every path outside IGNORE_REQUESTS requires login.
        http.csrf(SecurityConfig::protectPasswordReset)
                .cors(Customizer.withDefaults())
                .authorizeHttpRequests(authorize -> ignoreRequests(authorize)
                        .anyRequest().authenticated());

        if (crossReferenceEnabled) {
            // in cross reference mode enable the credential selection configurer
            configureCredentialSelection(http, credentialRepository);
        }

        // Login success goes through the shared handler bean, and authorization requests are built
        // by the custom resolver below rather than the default one.
        http.oauth2Login(oauth -> oauth
                .successHandler(authenticationSuccessHandler)
                .authorizationEndpoint(authorizationEndpoint -> authorizationEndpoint
                        .authorizationRequestResolver(oAuth2AuthorizationRequestResolver)));

        return http.build();
    }

    @Bean
    @ConditionalOnProperty(name = "tl.AuthenticationType", havingValue = "OAUTH", matchIfMissing = false)
    public OAuth2AuthorizationRequestResolver oAuth2AuthorizationRequestResolver(final ClientRegistrationRepository clientRegistrationRepository,
                                                                                 @Value("${tl.OAUTH_prompt:#{null}}") final String prompt) {
        // The prompt property defaults to null through the SpEL #{null} expression when
        // tl.OAUTH_prompt is absent.
        return new CustomAuthorizationRequestResolver(clientRegistrationRepository, prompt);
    }

    /**
     * Builds a single client registration with id tlauth from OAuthProperties, and stops startup
     * when no issuer URI is configured.
     */
    @Bean
    @ConditionalOnProperty(name = "tl.AuthenticationType", havingValue = "OAUTH", matchIfMissing = false)
    public ClientRegistrationRepository clientRegistrationRepository(final OAuthProperties oauthProperties) {
        // to use Keycloak, the following properties would need to be set up
        // issuerUri: http://localhost:8095/realms/<realm>
        // clientId: <client-id>
        // clientSecret: <client-secret>
        // scope: openid, profile, email, offline_access
        // userNameAttribute: preferred_username
        // authorizationGrantType: authorization_code
        if (StringUtils.hasText(oauthProperties.getIssuerUri())) {
            // default to registering the client from the issuer location
            ClientRegistration.Builder clientRegistration;
            // fromIssuerLocation fetches the provider's discovery document from the issuer. Only
            // IllegalArgumentException switches to the manual builder; any other exception
            // propagates and fails bean creation.
            try {
                clientRegistration = ClientRegistrations.fromIssuerLocation(oauthProperties.getIssuerUri())
                        .registrationId("tlauth");
            } catch (IllegalArgumentException ex) {
                // fall back to building the registration manually
                clientRegistration = ClientRegistration.withRegistrationId("tlauth")
                        .issuerUri(oauthProperties.getIssuerUri())
                        .redirectUri("{baseUrl}/{action}/oauth2/code/{registrationId}")
                        .clientAuthenticationMethod(ClientAuthenticationMethod.CLIENT_SECRET_BASIC)
                        .authorizationGrantType(AuthorizationGrantType.AUTHORIZATION_CODE);
            }
            // override with any explicitly set URIs
            if (StringUtils.hasText(oauthProperties.getAuthorizationUri())) {
                // Explicit URIs win over discovered ones, and a blank property keeps whatever
                // discovery supplied. In the manual fallback these properties are the only source
                // of the authorization and token URIs, which the builder requires for the
                // authorization-code grant when build() runs.
                clientRegistration.authorizationUri(oauthProperties.getAuthorizationUri());
            }
            if (StringUtils.hasText(oauthProperties.getTokenUri())) {
                clientRegistration.tokenUri(oauthProperties.getTokenUri());
            }
            if (StringUtils.hasText(oauthProperties.getJwkSetUri())) {
                clientRegistration.jwkSetUri(oauthProperties.getJwkSetUri());
            }
            // set the name of the username attribute
            if (StringUtils.hasText(oauthProperties.getUserNameAttribute())) {
                // When no attribute is configured, the builder keeps the value from discovery, or
                // has none in the fallback path.
                clientRegistration.userNameAttributeName(oauthProperties.getUserNameAttribute());
            }
            // set client specific details
            clientRegistration.clientName("TL Auth")
                    .clientId(oauthProperties.getClientId())
                    .clientSecret(oauthProperties.getClientSecret())
                    .scope(oauthProperties.getClientScope());

            // In the fallback the redirect template expands, for a login with id tlauth, to
            // {baseUrl}/login/oauth2/code/tlauth.
            return new InMemoryClientRegistrationRepository(clientRegistration.build());
        } else {
            // Thrown when the issuer URI is null, empty or whitespace only, so an OAUTH setup
            // without it fails at startup rather than at first login.
            throw new IllegalStateException("Issuer URI is required in OAuth configuration");
        }
    }

    /**
     * The SAML2 catch-all chain uses the same CSRF and path rules as the other default chains,
     * with credential selection added only in cross-reference mode.
     */
    @Bean
    @Order(10)
    @ConditionalOnProperty(name = "tl.AuthenticationType", havingValue = "SAML2", matchIfMissing = false)
    public SecurityFilterChain defaultSAML2SecurityFilterChain(final HttpSecurity http,
                                                               final CredentialRepository credentialRepository,
                                                               final RelyingPartyRegistrationRepository relyingPartyRegistrationRepository,
                                                               final AuthenticationSuccessHandler authenticationSuccessHandler) throws Exception {

        http.csrf(SecurityConfig::protectPasswordReset)
                .cors(Customizer.withDefaults())
                .authorizeHttpRequests(authorize -> ignoreRequests(authorize)
                        .anyRequest().authenticated());

        if (crossReferenceEnabled) {
            // in cross reference mode enable the credential selection configurer
            configureCredentialSelection(http, credentialRepository);
        }

        // Successful SAML logins use the shared success handler bean.
        http.saml2Login(saml2 -> saml2
                .successHandler(authenticationSuccessHandler));

        // expose the SP metadata through a metadata filter
        RelyingPartyRegistrationResolver relyingPartyRegistrationResolver = new DefaultRelyingPartyRegistrationResolver(relyingPartyRegistrationRepository);
        // The filter resolves the registration from the request and writes service-provider
        // metadata, by default at /saml2/service-provider-metadata/tlauth for this registration
        // id.
        Saml2MetadataFilter filter = new Saml2MetadataFilter(relyingPartyRegistrationResolver, new OpenSamlMetadataResolver());
        // Placed before the SSO authentication filter and well ahead of the authorization filter
        // at the chain's end, so a metadata request is answered by this filter itself, even though
        // its path is not in IGNORE_REQUESTS.
        http.addFilterBefore(filter, Saml2WebSsoAuthenticationFilter.class);

        return http.build();
    }

    /**
     * Produces one relying-party registration with id tlauth, taken either from asserting-party
     * metadata or from individual properties plus a certificate.
     */
    @Bean
    @ConditionalOnProperty(name = "tl.AuthenticationType", havingValue = "SAML2", matchIfMissing = false)
    public RelyingPartyRegistrationRepository relyingPartyRegistrations(final SAML2Properties saml2Properties) throws CertificateException {

        RelyingPartyRegistration.Builder registration;
        // The value from getMetadataXml is used as a metadata location and takes precedence; the
        // certificate properties are then not read.
        if (StringUtils.hasText(saml2Properties.getMetadataXml())) {
            registration = RelyingPartyRegistrations
                    .fromMetadataLocation(saml2Properties.getMetadataXml())
                    .registrationId("tlauth")
                    .entityId(saml2Properties.getApplicationIdentifier());
        } else {
            // use the X.509 certificate for SAML integration instead
            String certificateString = saml2Properties.getX509cert();
            // Rejects a null or blank certificate property before any string work is done.
            Assert.hasText(certificateString, "SAML x509 Public Certificate missing");
            // Removes the PEM armor lines and all whitespace, leaving the bare base64 body, so
            // both a full PEM block and a pasted one-line body reduce to the same string.
            String x509cert = certificateString
                    .replace("-----BEGIN CERTIFICATE-----", "")
                    .replace("-----END CERTIFICATE-----", "")
                    .replaceAll("\\s", "");
            // Second check catches input that held nothing but the armor lines and whitespace,
            // which becomes empty after stripping.
            Assert.hasText(x509cert, "SAML x509 Public Certificate missing");
            // A malformed body makes this throw CertificateException, which the method declares,
            // so bean creation and startup fail.
            X509Certificate certificate = X509Support.decodeCertificate(x509cert);
            // A verification-only credential checks the asserting party's signatures; no signing
            // key of this application is configured.
            Saml2X509Credential credential = Saml2X509Credential.verification(certificate);
            // Asserting-party endpoints and entity id come from separate properties.
            // Authentication requests are not required to be signed, which is consistent with
            // holding no signing credential.
            registration = RelyingPartyRegistration
                    .withRegistrationId("tlauth")
                    .entityId(saml2Properties.getApplicationIdentifier())
                    .assertingPartyDetails(party -> party
                            .entityId(saml2Properties.getIdpIdentifier())
                            .singleSignOnServiceLocation(saml2Properties.getLoginUrl())
                            .singleLogoutServiceLocation(saml2Properties.getSloUrl())
                            .singleLogoutServiceResponseLocation(saml2Properties.getResponseUrl())
                            .wantAuthnRequestsSigned(false)
                            .verificationX509Credentials(c -> c.add(credential)));
        }
        // The in-memory repository holds exactly this one registration, which both the SAML login
        // and the metadata filter resolve.
        return new InMemoryRelyingPartyRegistrationRepository(registration.build());
    }

    /**
     * The SAML2 authentication provider, with the assertion validator that works with OpenSAML 4.0.1,
     * the version this build uses.
     */
    @Bean
    @ConditionalOnProperty(name = "tl.AuthenticationType", havingValue = "SAML2", matchIfMissing = false)
    public OpenSaml4AuthenticationProvider saml2AuthenticationProvider() {
        OpenSaml4AuthenticationProvider provider = new OpenSaml4AuthenticationProvider();
        // Replaces the provider's default assertion validator with Saml2AssertionValidator; all
        // other provider behavior stays at its defaults.
        provider.setAssertionValidator(new Saml2AssertionValidator());
        return provider;
    }

    /**
     * Chains that call cors(Customizer.withDefaults()) pick up this bean; the actuator chain does
     * not enable CORS.
     */
    @Bean
    public CorsConfigurationSource corsConfigurationSource(final CorsProperties corsProperties) {
        UrlBasedCorsConfigurationSource source = new UrlBasedCorsConfigurationSource();
        CorsConfiguration configuration = new CorsConfiguration();
        configuration.setAllowedOrigins(corsProperties.getAllowedOrigins());
        configuration.setAllowedOriginPatterns(corsProperties.getAllowedOriginPatterns());
        configuration.setAllowedMethods(corsProperties.getAllowedMethods());
        configuration.setAllowCredentials(corsProperties.getAllowCredentials());
        configuration.setAllowedHeaders(corsProperties.getAllowedHeaders());
        configuration.setMaxAge(corsProperties.getMaxAge());
        // One configuration covers every path, so all CORS-enabled chains share the same origins,
        // methods, headers, credentials flag and max age.
        source.registerCorsConfiguration("/**", configuration);
        return source;
    }

    /**
     * Used by the default Windows, OAuth and SAML2 chains; the /jderest chain builds its own
     * configurer with a path restriction instead.
     */
    private void configureCredentialSelection(final HttpSecurity http,
                                              final CredentialRepository credentialRepository) throws Exception {
        // apply the credential selection configurer, skipping the ignored requests
        final CredentialSelectionConfigurer<HttpSecurity> credentialSelectionConfigurer =
                new CredentialSelectionConfigurer<>(context, credentialRepository);
        // Static and error paths are excluded, so the same list that ignoreRequests permits is
        // also never sent through credential selection.
        http.apply(credentialSelectionConfigurer.ignoringMatchers(IGNORE_REQUESTS));
    }

    /**
     * Anti-forgery tokens are checked on the password reset alone, the POST of its confirmation page.
     */
    private static void protectPasswordReset(final CsrfConfigurer<HttpSecurity> csrf) {
        // Other methods and paths are exempt: a POST to /email must carry a valid token, while a
        // POST to any other path, or a GET to /email, is not checked.
        csrf.requireCsrfProtectionMatcher(new AntPathRequestMatcher("/email", "POST"));
    }

    /**
     * Applied only when cross-reference is off, by both Windows chains.
     */
    private void configureSimpleWindowsAuthentication(final HttpSecurity http) throws Exception {
        final SimpleWindowsConfigurer<HttpSecurity> simpleWindowsConfigurer = new SimpleWindowsConfigurer<>();
        http.apply(simpleWindowsConfigurer);
    }

    /**
     * Must be called before anyRequest(), because the registry refuses further request matchers
     * once anyRequest() has been set.
     */
    private AuthorizeHttpRequestsConfigurer<HttpSecurity>.AuthorizationManagerRequestMatcherRegistry ignoreRequests(
            final AuthorizeHttpRequestsConfigurer<HttpSecurity>.AuthorizationManagerRequestMatcherRegistry authorize) {
        // Grants access to the IGNORE_REQUESTS paths without authentication, whatever the chain's
        // login type.
        return authorize.requestMatchers(IGNORE_REQUESTS).permitAll();
    }
}
