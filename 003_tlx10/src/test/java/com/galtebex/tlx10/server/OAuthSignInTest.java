package com.galtebex.tlx10.server;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * OAUTH sign-in: this server signs users in at a provider, here another instance of the server as
 * authorization server (WINDOWS mode, on 127.0.0.1 so that the two keep their own cookies).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "tl.instance=CLIENT", "tl.AuthenticationType=OAUTH",
        "spring.datasource.setting.url=jdbc:h2:mem:setting-client;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:db/setting-schema.sql'",
        "spring.datasource.mapping.url=jdbc:h2:mem:mapping-client;DB_CLOSE_DELAY=-1",
        "tl.OAUTH_clientId=tl-client", "tl.OAUTH_clientSecret=client-secret", "tl.OAUTH_clientScope=openid,profile",
        "tl.OAUTH_prompt=login", "tl.jdeWebProtocol=http", "tl.jdeWebServer=jde.example", "tl.jdeWebPort=8081",
        "tl.jdeEntServer=localhost", "tl.jdeEntEnvironment=JDV920", "tl.jdeEntUser=JDE", "tl.jdeEntPassword=jde",
        "tl.TLMaxFrequency=90", "tl.TLMaxAllowedAttempts=3"})
class OAuthSignInTest extends ServerTestSupport {

    static final String PROVIDER_SETTINGS = "jdbc:h2:mem:setting-provider;DB_CLOSE_DELAY=-1";
    static final ConfigurableApplicationContext PROVIDER = new SpringApplicationBuilder(ServerApplication.class).run(
            "--tl.instance=TEST", "--server.port=0", "--tl.jde_private_key=" + AuthorizationServerTest.PRIVATE_KEY_PEM,
            "--spring.datasource.setting.url=" + PROVIDER_SETTINGS + ";INIT=RUNSCRIPT FROM 'classpath:db/setting-schema.sql'"
                    + "\\;RUNSCRIPT FROM 'classpath:test-settings.sql'",
            "--spring.datasource.mapping.url=jdbc:h2:mem:mapping-provider;DB_CLOSE_DELAY=-1");
    static final String ISSUER = "http://127.0.0.1:"
            + ((WebServerApplicationContext) PROVIDER).getWebServer().getPort();

    @DynamicPropertySource
    static void provider(DynamicPropertyRegistry registry) {
        registry.add("tl.OAUTH_issuerUri", () -> ISSUER);
    }

    @AfterAll
    static void stopProvider() {
        PROVIDER.close();
    }

    @BeforeEach
    void registerThisServerAtTheProvider() throws Exception {
        try (Connection connection = DriverManager.getConnection(PROVIDER_SETTINGS, "sa", "");
             PreparedStatement statement = connection.prepareStatement("MERGE INTO CLIENT (CLIENT_ID, APPLICATION_INSTANCE_ID,"
                     + " CLIENT_SECRET, CLIENT_AUTHENTICATION_METHODS, AUTHORIZATION_GRANT_TYPES, REDIRECT_URIS, SCOPES)"
                     + " KEY (CLIENT_ID, APPLICATION_INSTANCE_ID) VALUES ('tl-client', 'TEST', '{noop}client-secret',"
                     + " 'client_secret_basic', 'authorization_code,refresh_token', ?, 'openid,profile')")) {
            statement.setString(1, "http://localhost:" + port + "/login/oauth2/code/tlauth");
            statement.executeUpdate();
        }
    }

    HttpResponse<String> follow(HttpResponse<String> response) throws Exception {
        return send(HttpRequest.newBuilder(URI.create(response.headers().firstValue("Location").orElseThrow()))
                .header("Accept", "text/html").GET().build());
    }

    @Test
    void userSignedInAtTheProviderReachesWhoamiAndTheSsoPages() throws Exception {
        HttpResponse<String> toAuthorization = get("/whoami", null);
        HttpResponse<String> toProvider = follow(toAuthorization);
        String authorize = toProvider.headers().firstValue("Location").orElseThrow();
        assertThat(authorize).startsWith(ISSUER + "/oauth2/authorize?").contains("prompt=login", "client_id=tl-client");

        HttpResponse<String> toLogin = follow(toProvider);
        assertThat(toLogin.headers().firstValue("Location")).hasValue(ISSUER + "/login/redirect");
        HttpResponse<String> signedIn = send(HttpRequest.newBuilder(URI.create(ISSUER + "/login/redirect"))
                .header("Authorization", basic("jdoe"))
                .GET().build());
        HttpResponse<String> code = follow(signedIn);
        assertThat(code.headers().firstValue("Location")).hasValueSatisfying(
                l -> assertThat(l).startsWith("http://localhost:" + port + "/login/oauth2/code/tlauth?code="));
        HttpResponse<String> backHome = follow(code);
        assertThat(backHome.headers().firstValue("Location")).hasValueSatisfying(l -> assertThat(l).contains("/whoami"));
        assertThat(follow(backHome).body()).contains("<strong>jdoe</strong>");

        XML_REQUESTS.clear();
        assertThat(get("/jde", null).body()).contains("action=\"http://jde.example:8081/jde/E1Menu.maf\"", "name=\"User\" value=\"jdoe\"");
        assertThat(XML_REQUESTS).singleElement().asString().contains("<param name='szToUser'>JDOE</param>");
    }
}
