package com.galtebex.tlx10.server;

import static org.assertj.core.api.Assertions.assertThat;

import com.brivoza.system.lib.JdeProperty;
import com.brivoza.system.security.OAuthJWTAuthenticationManager;
import com.galtebex.tlx10.common.persistence.entities.domain.setting.oauth.Client;
import com.galtebex.tlx10.common.persistence.repositories.setting.oauth.ClientRepository;
import com.galtebex.tlx10.server.oauth.JpaRegisteredClientRepository;
import com.nimbusds.jose.jwk.JWKSet;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.security.KeyStore;
import java.security.PublicKey;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.security.oauth2.server.authorization.client.RegisteredClient;
import org.springframework.security.oauth2.server.authorization.client.RegisteredClientRepository;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The OAuth2 authorization server of an instance with tl.jde_private_key, in WINDOWS mode: a client
 * of the setting database gets a code after the user signs in, and a token for it; the tokens of the
 * SSO pages verify with the certificate of that key.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "tl.instance=TEST", ServerTestSupport.SETTINGS,
        "spring.datasource.mapping.url=jdbc:h2:mem:mapping-as;DB_CLOSE_DELAY=-1"})
class AuthorizationServerTest extends ServerTestSupport {

    static final Path KEYS;
    static final String PRIVATE_KEY_PEM;
    static final PublicKey PUBLIC_KEY;

    static {
        try {
            KEYS = Files.createTempDirectory("tl-keys");
            Path keystore = KEYS.resolve("jde.p12");
            KeyStore store = keyStore(keystore, "jde");
            PRIVATE_KEY_PEM = "-----BEGIN PRIVATE KEY-----\n"
                    + Base64.getMimeEncoder().encodeToString(store.getKey("jde", "changeit".toCharArray()).getEncoded())
                    + "\n-----END PRIVATE KEY-----\n";
            PUBLIC_KEY = store.getCertificate("jde").getPublicKey();
            // the JWT validation of the JDE server reads its keystore from the [SECURITY] section of its ini file
            Path ini = KEYS.resolve("jde.ini");
            Files.writeString(ini, "[SECURITY]\nKeystoreLocation=" + keystore + "\nKeystorePassword=changeit\n");
            System.setProperty(JdeProperty.INI_FILE_PROPERTY, ini.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @DynamicPropertySource
    static void privateKey(DynamicPropertyRegistry registry) {
        registry.add("tl.jde_private_key", () -> PRIVATE_KEY_PEM);
    }

    @Autowired
    ClientRepository clients;

    @Autowired
    RegisteredClientRepository registeredClients;

    @BeforeEach
    void registerClient() {
        clients.save(client("app", "TEST"));
        clients.save(client("elsewhere", "OTHER"));
    }

    static Client client(String id, String instance) {
        Client client = new Client();
        client.setClientId(id);
        client.setApplicationInstanceId(instance);
        client.setClientSecret("{noop}app-secret");
        client.setClientAuthenticationMethods("client_secret_basic");
        client.setAuthorizationGrantTypes("authorization_code,refresh_token");
        client.setRedirectUris("http://127.0.0.1:9/callback");
        client.setScopes("openid,profile");
        return client;
    }

    @Test
    void clientsAreThoseOfThisInstance() {
        assertThat(registeredClients).isInstanceOf(JpaRegisteredClientRepository.class);
        assertThat(registeredClients.findByClientId("app").getRedirectUris()).containsExactly("http://127.0.0.1:9/callback");
        assertThat(registeredClients.findByClientId("elsewhere")).isNull();

        // settings that a row leaves out keep their defaults
        Client partial = client("consent", "TEST");
        partial.setClientSettings("{\"@class\":\"java.util.HashMap\",\"settings.client.require-authorization-consent\":true}");
        partial.setTokenSettings("{\"@class\":\"java.util.HashMap\",\"settings.token.reuse-refresh-tokens\":false}");
        clients.save(partial);
        RegisteredClient consent = registeredClients.findByClientId("consent");
        assertThat(consent.getClientSettings().isRequireAuthorizationConsent()).isTrue();
        assertThat(consent.getClientSettings().isRequireProofKey()).isFalse();
        assertThat(consent.getTokenSettings().isReuseRefreshTokens()).isFalse();
        assertThat(consent.getTokenSettings().getAccessTokenTimeToLive()).isEqualTo(Duration.ofMinutes(5));
    }

    @Test
    void signedInUserGetsACodeAndTheClientATokenForIt() throws Exception {
        String authorize = "/oauth2/authorize?response_type=code&client_id=app&scope=openid%20profile&state=s1"
                + "&redirect_uri=http://127.0.0.1:9/callback";
        HttpResponse<String> toLogin = send(request(authorize, null).header("Accept", "text/html").GET().build());
        assertThat(toLogin.headers().firstValue("Location")).hasValueSatisfying(l -> assertThat(l).endsWith("/login/redirect"));
        assertThat(get("/login/redirect", null).statusCode()).isEqualTo(401);
        HttpResponse<String> signedIn = get("/login/redirect", "jdoe");
        String back = signedIn.headers().firstValue("Location").orElseThrow();
        assertThat(back).contains("/oauth2/authorize?");
        HttpResponse<String> code = send(HttpRequest.newBuilder(URI.create(back)).GET().build());
        Matcher codeMatcher = Pattern.compile("^http://127.0.0.1:9/callback\\?code=([^&]+)&state=s1$")
                .matcher(code.headers().firstValue("Location").orElseThrow());
        assertThat(codeMatcher.find()).isTrue();

        HttpResponse<String> token = send(request("/oauth2/token", null)
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("app:app-secret".getBytes()))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("grant_type=authorization_code&code=" + codeMatcher.group(1)
                        + "&redirect_uri=http://127.0.0.1:9/callback")).build());
        assertThat(token.statusCode()).isEqualTo(200);
        assertThat(token.body()).contains("\"access_token\"", "\"id_token\"", "\"refresh_token\"");
        String idToken = token.body().replaceAll(".*\"id_token\":\"([^\"]+)\".*", "$1");
        String claims = new String(Base64.getUrlDecoder().decode(idToken.split("\\.")[1]), StandardCharsets.UTF_8);
        assertThat(claims).contains("\"sub\":\"jdoe\"");
    }

    @Test
    void keysAndDiscoveryAreServed() throws Exception {
        // the public part of tl.jde_private_key
        assertThat(JWKSet.parse(get("/oauth2/jwks", null).body()).getKeys()).singleElement()
                .satisfies(key -> assertThat(key.toRSAKey().toRSAPublicKey()).isEqualTo(PUBLIC_KEY));
        assertThat(get("/.well-known/openid-configuration", null).body())
                .contains("\"issuer\":\"http://localhost:" + port + "\"", "/oauth2/token");
    }

    @Test
    void ssoTokenVerifiesWithTheCertificateOfTheKey() throws Exception {
        get("/jde", null);
        get("/jde", "jdoe");
        String page = get("/jde", "jdoe").body();
        Matcher token = Pattern.compile("name=\"token\" value=\"([^\"]+)\"").matcher(page);
        assertThat(token.find()).isTrue();
        assertThat(page).doesNotContain("name=\"Password\"");
        assertThat(OAuthJWTAuthenticationManager.validateOAuthLocal(token.group(1), 2)).isEqualTo("jdoe");
    }
}
