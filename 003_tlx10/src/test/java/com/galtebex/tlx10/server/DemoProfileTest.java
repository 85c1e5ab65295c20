package com.galtebex.tlx10.server;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

/** The demo profile: with cross reference on, every owner is offered the configured system users. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "tl.instance=TEST", ServerTestSupport.SETTINGS, "tl.EnableXREF=true",
        "spring.profiles.active=demo", "tl.server.demo.usernames=JDE,DEMO",
        "spring.datasource.mapping.url=jdbc:h2:mem:mapping-demo;DB_CLOSE_DELAY=-1"})
class DemoProfileTest extends ServerTestSupport {

    @Test
    void anOwnerIsOfferedTheConfiguredSystemUsers() throws Exception {
        assertThat(get("/jde", null).statusCode()).isEqualTo(401);
        assertThat(get("/jde", "jdoe").body()).contains("action=\"/tl/credential-selection\"", "value=\"JDE\"", "value=\"DEMO\"");
    }
}
